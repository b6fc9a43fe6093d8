/*
 * Shows four communication settings (address, baud rate, parity, stop bits) read from a byte array
 * and lets the user change each one through a dialog that writes the new value to the device.
 * decode() has to run before the list is shown: getCount reports the size of the value list that
 * decode fills, so the list has no rows until then. A row's click looks up its position and opens
 * the matching editor. Each editor builds a SolarRequest with the success callback given at
 * construction, and the last three preselect the value read from the same array that decode uses.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;

public class GF10_120KRS485Adapter extends BaseAdapter {
    private final String[] mListNames;

    private List<String> mListValues;

    private Context mContext;

    private final LayoutInflater mInflater;

    private final Runnable mSetSuccessCallback;

    /**
     * Held by reference and read at byte offsets 0, 2, 6 and 8, so values the caller later writes
     * into the same array are picked up by the next decode or dialog.
     */
    private byte []mData;

    public GF10_120KRS485Adapter(Context context, Runnable runnable, byte data[]) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = runnable;
        mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.gf10_120k_485);
        // The capacity only sizes the list; it stays empty until decode adds one entry per
        // setting.
        mListValues = new ArrayList<>(mListNames.length);
    }

    @Override
    public View getView(final int offset, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //项目可点击化
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(holder);
            //设置点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position comes from the tag rather than offset, since a recycled row keeps
                    // the listener it was created with.
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0:
                            handleAddressBit();
                            break;
                        case 1:
                            handleBaudBit();
                            break;
                        case 2:
                            handleCheckBit();
                            break;
                        case 3:
                            handleStopBit();
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.position = offset;
        holder.title.setText(mListNames[offset]);
        // Relies on decode having added a value for this row, and on mListNames having at least
        // getCount entries.
        holder.value.setText(mListValues.get(offset));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mListValues.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds the four displayed values in row order and falls back to a default whenever a raw
     * value is out of range. The clear comes first so that repeated calls don't append duplicates;
     * redrawing still needs a notify from the caller.
     */
    public void decode() {
        mListValues.clear();

        int address = SolarByteHelper.getIntFromByte2Big(mData, 0);
        // Any value outside 1 to 247 is shown as "1".
        if (address < 1 || address > 247){
            mListValues.add("1");
        } else {
            mListValues.add("" + address);
        }

        int index;
        String []values;

        // The stored baud code is 1-based: a raw 3 selects entry 2 of the baud array, while 0 or
        // anything past the array's end shows "9600".
        index = SolarByteHelper.getIntFromByte2Big(mData, 2) - 1;
        values = mContext.getResources().getStringArray(R.array.gf10_120k_485_baud);

        if (index < 0 || index >= values.length) {
            mListValues.add("9600");
        } else {
            mListValues.add(values[index]);
        }

        index = SolarByteHelper.getIntFromByte2Big(mData, 6);
        values = mContext.getResources().getStringArray(R.array.gf10_120k_485_parity);

        // Parity and stop-bit codes are 0-based indexes into their arrays; any other code shows
        // the first entry.
        if (index != 0 && index != 1 && index != 2) {
            mListValues.add(values[0]);
        } else {
            mListValues.add(values[index]);
        }

        index = SolarByteHelper.getIntFromByte2Big(mData, 8);
        values = mContext.getResources().getStringArray(R.array.gf10_120k_485_stop_bit);

        if (index != 0 && index != 1) {
            mListValues.add(values[0]);
        } else {
            mListValues.add(values[index]);
        }
    }

    private void handleAddressBit() {
        // The numbers 247 and 1 match the range that decode accepts for the address.
        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                .sendDataWithEditDialog(13, null, 247, 1, 1);
    }

    private void handleBaudBit() {
        int index;

        index = SolarByteHelper.getIntFromByte2Big(mData, 2) - 1;

        // Chooses the preselected entry with the same 1-based rule as decode, but any raw code
        // above 5 falls back to entry 0.
        if (index < 0 || index > 4) {
            index = 0;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_baud))
                .setCancelable(false).setSingleChoiceItems(R.array.gf10_120k_485_baud, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Turns the chosen 0-based index back into the 1-based code, so picking entry 0
                // writes 1 to address 14.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendData(14, (short) (which + 1));
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void handleCheckBit() {
        int index = SolarByteHelper.getIntFromByte2Big(mData, 6);
        if (index < 0 || index > 2) {
            index = 0;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_check))
                .setCancelable(false).setSingleChoiceItems(R.array.gf10_120k_485_parity, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Parity is written as the 0-based index itself, unlike the baud code.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendData(16, (short) (which));
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void handleStopBit() {
        int index = SolarByteHelper.getIntFromByte2Big(mData, 8);

        if (index < 0 || index > 1) {
            index = 0;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_stop))
                .setCancelable(false).setSingleChoiceItems(R.array.gf10_120k_485_stop_bit, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stop bits are also written as the 0-based index, to address 17.
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendData(17, (short) (which));
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }



    private class ViewHolder {
        public TextView title;
        public TextView value;
        public int position;
    }
}
