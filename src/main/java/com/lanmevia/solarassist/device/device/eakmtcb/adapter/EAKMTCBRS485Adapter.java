/*
 * Shows six RS485 settings decoded from a byte block and lets the user change each one through a
 * dialog. The caller must call decode() before the list shows anything, because the row count
 * comes from the decoded values. decode() reads six two-byte words at offsets 0 to 0xA into
 * display strings. Tapping row n opens an editor that writes register 84 + n with a SolarRequest
 * carrying mSetSuccessCallback. Out-of-range raw values fall back to a default, both on screen and
 * in the dialog's preselection.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

public class EAKMTCBRS485Adapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;
    private final String[] mListNames;
    /**
     * Filled by decode() in the same order as mListNames. getView indexes both lists by position,
     * so the name array needs at least six entries.
     */
    private List<String> mListValues;
    private static final int mAddressOffset = 0x54;

    /**
     * Only the reference is kept, so decode() and the dialogs read whatever the caller's array
     * holds at that moment.
     */
    private byte[] mData;
    public EAKMTCBRS485Adapter(Context context, Runnable setSuccessCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = setSuccessCallback;
        mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.box_485_items);
        // The number is only an initial capacity: the list stays empty, and getCount() stays 0,
        // until decode() runs.
        mListValues = new ArrayList<>(mListNames.length);
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // The count comes from the decoded values, not the names, so no rows appear before
        // decode().
        return mListValues.size();
    }

    @Override
    public View getView(final int offset, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates its layout and caches its two TextViews in a ViewHolder; a recycled
        // row reuses the cached holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.textview_title);
            viewHolder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row position maps to register address 84 + offset
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a recycled view never keeps an
                // earlier row's action. Positions past 5 do nothing.
                switch (offset)
                {
                    case 0:handleAddress84();break;
                    case 1:handleAddress85();break;
                    case 2:handleAddress86();break;
                    case 3:handleAddress87();break;
                    case 4:handleAddress88();break;
                    case 5:handleAddress89();break;
                }
            }});
        viewHolder.title.setText(mListNames[offset]);
        // This throws if decode() has not filled at least offset + 1 values.
        viewHolder.value.setText(mListValues.get(offset));
        return convertView;
    }

    public void decode(){
        // Clearing first keeps repeated decode() calls from appending duplicates. Every branch
        // below adds exactly one value, so the list holds six entries afterwards.
        mListValues.clear();

        // Each setting is a two-byte word at an even offset. The address is shown as its plain
        // number, so a word of 5 shows "5".
        int Address = SolarByteHelper.getIntFromByte2Big(mData, 0x0);
        mListValues.add(Address+"");
        int BaudRate = SolarByteHelper.getIntFromByte2Big(mData, 0x2);

        Resources res = mContext.getResources();
        String[] BaudRateItems = res.getStringArray(R.array.ea20_40ktlsi_485_burdrate);
        // Raw values 0 to 8 index the baud-rate name array, which therefore needs nine entries. A
        // raw 3 shows BaudRateItems[3], and any other value shows "9600".
        if (BaudRate >= 0 && BaudRate <= 8) {
            mListValues.add(BaudRateItems[BaudRate]);
        } else {
            mListValues.add("9600");
        }

        int DataBit = SolarByteHelper.getIntFromByte2Big(mData, 0x4);
        // Data bits are stored as the literal count, so only 8 and 9 are shown as read; anything
        // else shows "8".
        if (DataBit == 0x8 || DataBit == 0x9) {
            mListValues.add(DataBit + "");
        } else {
            mListValues.add("8");
        }

        int Parity = SolarByteHelper.getIntFromByte2Big(mData, 0x6);
        res = mContext.getResources();
        String[] ParityItems = res.getStringArray(R.array.ea20_40ktlsi_485_parity);
        // Parity is stored 1-based. Raw 2 shows ParityItems[1], and values outside 1 to 3 show the
        // first entry.
        if (Parity == 0x1 || Parity == 0x2 || Parity == 0x3) {
            mListValues.add(ParityItems[Parity - 1]);
        } else {
            mListValues.add(ParityItems[0]);
        }

        int StopBit = SolarByteHelper.getIntFromByte2Big(mData, 0x8);
        if (StopBit == 0x1 || StopBit == 0x2) {
            mListValues.add(StopBit + "");
        } else {
            mListValues.add("1");
        }

        int Enable = SolarByteHelper.getIntFromByte2Big(mData, 0xA);
        // Zero means not enabled; any nonzero word is shown as enabled.
        if (Enable == 0){
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
        }else{
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_enable));
        }
    }

    private void handleAddress84() {
        // Register 84 (0x54) is edited through SolarRequest's edit dialog with its default option
        // turned on, not through a choice list.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(0x54, null, 0xfa, 0x1, 0x1);
    }

    private void handleAddress85() {
        int value = SolarByteHelper.getIntFromByte2Big(mData, 0x2);
        // Keeps the preselected index inside the nine baud-rate choices; out-of-range words
        // preselect the first one.
        if (value < 0 || value > 8) {
            value = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_burdrate, value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The chosen index is written unchanged to register 85 (0x55), matching
                        // how decode() indexes the same array.
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x55,(short)(i));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleAddress86() {
        // Subtracting 8 maps the stored 8 or 9 to choice 0 or 1; a raw 9 preselects "9".
        int value = SolarByteHelper.getIntFromByte2Big(mData, 0x4) - 8;
        if (value < 0 || value > 1) {
            value = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_data))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"8", "9"}, value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        dialogInterface.dismiss();
                        // This reverses the mapping above: choice 1 writes 9 to register 86
                        // (0x56).
                        int realValue = 8+item;
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x56, (short) (realValue));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }
    private void handleAddress87() {
        // The stored 1-based parity becomes a 0-based choice; a raw 3 preselects index 2.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 0x6) - 1;
        if (value < 0 || value > 2) {
            value = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_parity, value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The 0-based choice is turned back into the stored form, so index 0
                        // writes 1 to register 87 (0x57).
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x57,(short)(i + 1));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleAddress88() {
        // The stored stop bits 1 or 2 become choice 0 or 1; anything else preselects "1".
        int value = SolarByteHelper.getIntFromByte2Big(mData, 0x8) - 1;
        if (value < 0 || value > 1) {
            value = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_stop))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"1", "2"}, value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        dialogInterface.dismiss();
                        // Choice 1 writes 2 to register 88 (0x58).
                        int realValue = 1+item;
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x58, (short) (realValue));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleAddress89() {
        // Only 0 and 1 are kept as the preselection; any other word preselects "not enabled".
        int value = SolarByteHelper.getIntFromByte2Big(mData, 0xa);
        if (value < 0 || value > 1) {
            value = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_enable))
                .setCancelable(false)
                // 0 = not enabled, 1 = enabled, as the row shows and the EA20_40K/EA50K lists read.
                .setSingleChoiceItems(new String[]{mContext.getResources().getString(R.string.activity_RS485_not_enable), mContext.getResources().getString(R.string.activity_RS485_enable)}, value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        int value = 0;
                        // Choice 0 writes 0 and choice 1 writes 1 to register 89 (0x59); value
                        // starts at 0 for any other index.
                        switch(i)
                        {
                            case 0:value = 0x0000;break;
                            case 1:value = 0x0001;break;
                        }
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x59, (short)(value));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }




    /**
     * Holds a row's two TextViews in the view tag so that rebinding skips findViewById.
     */
    class ViewHolder {
        public TextView title;
        public TextView value;
    }
}
