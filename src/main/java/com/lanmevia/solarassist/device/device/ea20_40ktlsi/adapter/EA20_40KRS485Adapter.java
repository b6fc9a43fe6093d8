/*
 * Shows and edits the inverter's RS485 serial settings as six list rows. decode() reads six
 * big-endian words from mData and turns them into display strings. Those strings are kept in
 * mListValues, whose order matches both the name array and the click switch in getView. Each click
 * handler reads the current word to preselect a choice, then writes the new value through
 * SolarRequest. Word k at byte offset 2k is written to register 3 + k, so the block starts at
 * register 3.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter;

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

public class EA20_40KRS485Adapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final String[] mListNames;
    /**
     * Starts empty and getCount uses its size, so the list has no rows until decode() has filled
     * it.
     */
    private List<String> mListValues;
    private final Runnable mSetSuccessCallback;
    private Context mContext;
    /**
     * Six big-endian words at offsets 0–10: data bits, parity, stop bits, address, baud index and
     * Modbus enable.
     */
    private byte[] mData;

    public EA20_40KRS485Adapter(Context context, Runnable setSuccessCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = setSuccessCallback;
        mData = data;
        mListNames = mContext.getResources().getStringArray(
                R.array.ea20_40ktlsi_485_items);
        mListValues = new ArrayList<>(mListNames.length);
    }

    @Override
    public int getCount() {
        // The row count comes from the decoded values, not from mListNames.
        return mListValues.size();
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
    public View getView(final int offset, View convertView,
                        ViewGroup parent) {
        ViewHolder1 holder1 = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent,
                    false);
            holder1 = new ViewHolder1();
            holder1.title = (TextView) convertView
                    .findViewById(R.id.textview_title);
            holder1.value = (TextView) convertView
                    .findViewById(R.id.textview_value);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row offsets follow the order in which decode() adds values, so row 3 is the
                // address and row 4 is the baud rate.
                switch (offset) {
                    case 0:
                        handleDataBite();
                        break;
                    case 1:
                        handleCheckBite();
                        break;
                    case 2:
                        handleStopBite();
                        break;
                    case 3:
                        handleAddress();
                        break;
                    case 4:
                        handleBaud();
                        break;
                    case 5:
                        handleEnableBite();
                        break;
                    default:
                        break;
                }
            }
        });

        holder1.title.setText(mListNames[offset]);
        holder1.value.setText(mListValues.get(offset));
        return convertView;
    }

    /**
     * Rebuilds all six row values in row order, replacing invalid stored values with a fallback:
     * data bits fall back to 8, stop bits to 1 and parity to the first array entry.
     */
    public void decode() {
        mListValues.clear();
        //数据位
        int dataBit = SolarByteHelper.getIntFromByte2Big(mData, 0);
        if (dataBit == 8 || dataBit == 9) {
            mListValues.add(dataBit + "");
        } else {
            mListValues.add("8");
        }
        //校验位
        int parityBit = SolarByteHelper.getIntFromByte2Big(mData, 2);
        String[] array_parity = mContext.getResources().getStringArray(
                R.array.ea20_40ktlsi_485_parity);
        if (parityBit == 1 || parityBit == 2 || parityBit == 3) {
            // Parity is stored as 1–3 and shown from a zero-based array, so a stored 2 shows the
            // second entry.
            mListValues.add(array_parity[parityBit - 1]);
        } else {
            mListValues.add(array_parity[0]);
        }
        //停止位
        int stopBit = SolarByteHelper.getIntFromByte2Big(mData, 4);
        if (stopBit == 1 || stopBit == 2) {
            mListValues.add(stopBit + "");
        } else {
            mListValues.add("1");
        }
        //485地址
        int address = SolarByteHelper.getIntFromByte2Big(mData, 6);
        mListValues.add(address + "");
        //波特率
        int burdRate = SolarByteHelper.getIntFromByte2Big(mData, 8);
        String[] array_burdrate = mContext.getResources().getStringArray(
                R.array.ea20_40ktlsi_485_burdrate);
        // The stored word is an index into the baud array. Values outside 0–8 show the literal
        // text "9600" instead of an array entry.
        if (burdRate >= 0 && burdRate <= 8) {
            mListValues.add(array_burdrate[burdRate]);
        } else {
            mListValues.add("9600");
        }
        //MODBUS_EN
        int enBit = SolarByteHelper.getIntFromByte2Big(mData, 10);
        // Any nonzero word counts as enabled.
        if (enBit == 0) {
            mListValues.add(mContext.getResources().getString(
                    R.string.activity_RS485_not_enable));
        } else {
            mListValues.add(mContext
                    .getResources()
                    .getString(
                            R.string.activity_RS485_enable));
        }
    }

    private void handleAddress() {
        // Register 6 is the word decode() reads at offset 6.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(6, null, 250, 1, 1);
    }

    private void handleBaud() {
        // Out-of-range stored values preselect the first baud entry.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 8);
        if (index < 0 || index > 8) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(
                        R.string.activity_rs485_title_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_burdrate, index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Writes the chosen array index to register 7, not the rate
                                // itself, matching how decode() reads offset 8.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(7, (short) which);
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void handleDataBite() {
        // Subtracting 8 turns the stored 8 or 9 into dialog item 0 or 1.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 0) - 8;
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(
                        R.string.activity_rs485_title_data))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"8", "9"}, index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Adds 8 back and writes the result to register 3, the word at
                                // offset 0.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(3, (short) (which + 8));
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void handleCheckBite() {
        // Stored parity 1–3 becomes dialog item 0–2.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 2) - 1;
        if (index < 0 || index > 2) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(
                        R.string.activity_rs485_title_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_parity, index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Adds 1 back and writes the result to register 4, the word at
                                // offset 2.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(4, (short) (which + 1));
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void handleStopBite() {
        // Stored stop bits 1 or 2 become dialog item 0 or 1.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 4) - 1;
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(
                        R.string.activity_rs485_title_stop))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"1", "2"}, index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Adds 1 back and writes the result to register 5, the word at
                                // offset 4.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(5, (short) (which + 1));
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void handleEnableBite() {
        // The dialog lists "not enabled" first, so stored 0 preselects item 0. Values other than 0
        // and 1 also preselect item 0.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 10);
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(
                        R.string.activity_rs485_title_enable))
                .setCancelable(false)
                .setSingleChoiceItems(
                        new String[]{
                                mContext.getResources().getString(
                                        R.string.activity_RS485_not_enable),
                                mContext.getResources().getString(
                                        R.string.activity_RS485_enable)},
                        index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Writes 0 or 1 to register 8, the word at offset 10.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(8, (short) which);
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Holds a row's two text views in the row's tag, so they can be reused when the row is
     * recycled.
     */
    private class ViewHolder1 {
        public TextView title = null;
        public TextView value = null;
    }
}
