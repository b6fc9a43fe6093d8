/*
 * Shows and edits serial link settings: two address bytes, parity, stop bits and baud rate.
 * decode() reads six bytes of the constructor's array into five display strings. Tapping a row
 * opens a dialog that writes one register through SolarRequest: the address halves go to 0x08,
 * parity and stop bits share 0x09 as its high and low bytes, and baud rate goes to 0x0A. A write
 * that changes only one half of a register is built with the other half's current byte from mData,
 * so mData must match the device when a row is tapped.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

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

public class EA1_5kSCIAdapter extends BaseAdapter {
    private final static int mAddressOffset = 0x08;

    private final LayoutInflater mInflater;
    /**
     * Used for the low address byte, parity and stop-bit writes. The high-byte and baud-rate
     * writes use local callbacks that show a confirmation dialog instead.
     */
    private final Runnable mSetSuccessCallback;
    private final String[] mListNames;
    private Context mContext;
    private byte[] mData;
    private List<String> mListValues;

    public EA1_5kSCIAdapter(Context mContext, Runnable setSuccessCallback, byte[] data) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mSetSuccessCallback = setSuccessCallback;
        this.mData = data;

        mListNames = this.mContext.getResources().getStringArray(R.array.ea1_5ktlsi_sci_group);
        // Starts empty, so getCount is zero and no rows show until decode() adds the five entries.
        mListValues = new ArrayList<>(mListNames.length);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(holder);

            // Reads the row from the tag at tap time, so a recycled view dispatches to the handler
            // for the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0:
                            ////  更改通讯地址
                            handleAddress8();
                            break;
                        case 1:
                            //// 更改地址 0x08 低字节
                            handleAddress9();
                            break;
                        case 2:
                            ////  更改校验位
                            handleAddress10();
                            break;
                        case 3:
                            ////  更改停止位
                            handleAddress11();
                            break;
                        case 4:
                            ////  更改波特率
                            handleAddress12();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, before the texts, because the listener is attached only at inflation
        // and depends on this index.
        holder.position = position;

        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));
        return convertView;
    }

    /**
     * Needs at least six bytes in mData. Bytes 0 and 1 are shown as plain numbers, byte 2 as a
     * parity name, byte 3 as the stop-bit count, and bytes 4 and 5 together as one baud-rate
     * number.
     */
    public void decode() {
        mListValues.clear();
        //// 通讯地址         01 - 255（0x01 - 0XFF）  0位
        int add8 = SolarByteHelper.getIntFromByte(mData[0]);
        mListValues.add(add8 + "");
        ////                  1位
        int add9 = SolarByteHelper.getIntFromByte(mData[1]);
        mListValues.add(add9 + "");
        ////  校验位                                      2位
        //     （0 = NONE，无校验；1 = ODD，奇校验；2 = EVEN，偶校验）
        int add10 = SolarByteHelper.getIntFromByte(mData[2]);
        // A parity byte other than 0, 1 or 2 shows as its number, so the rows below keep their
        // places.
        if (add10 == 0) {
            mListValues.add(mContext.getResources().getString(R.string.no_parity));
        } else if (add10 == 1) {
            mListValues.add(mContext.getResources().getString(R.string.odd_parity));
        } else if (add10 == 2) {
            mListValues.add(mContext.getResources().getString(R.string.even_parity));
        } else {
            mListValues.add(add10 + "");
        }
        ////   停止位设置          3位
        //      （1 = 1Bit；2 = 2Bit）
        int add11 = SolarByteHelper.getIntFromByte(mData[3]);
        // Any stop-bit byte other than 1 or 2 is shown as "1", which matches the stop-bit dialog
        // preselecting entry 0 for such values.
        if (add11 == 1 || add11 == 2) {
            mListValues.add(add11 + "");
        } else {
            mListValues.add("1");
        }
        //// 波特率                                      4 - 5
        int add12 = SolarByteHelper.getIntFromByte2Big(mData, 4);
        mListValues.add(add12 + "");
    }

    /**
     * Edits the high half of register 0x08 (byte 0 of mData) and gives the request the current
     * byte 1 as the other half. On success it shows the address-changed confirmation dialog
     * instead of running mSetSuccessCallback.
     */
    private void handleAddress8() {
        Runnable mTempCallBack = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                        .setCancelable(false)
                        .setMessage(mContext.getString(R.string.communication_address_modify_success))
                        .setPositiveButton(
                                R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
            }
        };
        // Taken from mData at tap time, so the pair written depends on that buffer being current.
        int lowByte = SolarByteHelper.getIntFromByte(mData[1]);
        new SolarRequest(mContext, mTempCallBack)
                .setHasDefault(true)
                .sendHighDataWithEditDialog(0x08, null, 255,
                        1, 1, lowByte);
    }

    /**
     * Same as handleAddress8 for the low half: byte 0 is passed as the high half, and success goes
     * to mSetSuccessCallback.
     */
    private void handleAddress9() {
        int highByte = SolarByteHelper.getIntFromByte(mData[0]);
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendLowerDataWithEditDialog(0x08, null, 9,
                        1, 1, highByte);
    }

    //// 更改校验位
    private void handleAddress10() {
        //  校验位为地址 0x09 高字节，低字节为停止位
        int parity = SolarByteHelper.getIntFromByte(mData[2]);
        // Kept raw, not clamped, so the low byte written back is exactly the stop-bit byte held in
        // mData.
        int stopBits = SolarByteHelper.getIntFromByte(mData[3]);
        int checkedItem = parity;
        // A parity code outside 0 to 2 preselects entry 0, even though decode() shows such a code
        // as its number.
        if (checkedItem < 0 || checkedItem > 2) {
            checkedItem = 0;
        }
        int finalStopBits = stopBits;

        // The chosen list index is sent as the parity code in the high byte: choosing index 2 with
        // stop bits 1 sends 2 * 256 + 1 = 513 (0x0201).
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.sci_parity))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea1_5ktlsi_sci_parity, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //// 值发过去就好了
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x09, (short) (which * 16 * 16 + finalStopBits));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    //// 更改停止位
    private void handleAddress11() {
        // Here stopBits holds the stop-bit byte mData[3] and parity the parity byte mData[2].
        int stopBits = SolarByteHelper.getIntFromByte(mData[3]);//  取值 1 - 2
        int parity = SolarByteHelper.getIntFromByte(mData[2]);//   高字节为校验位
        // Entry 0 stands for one stop bit and entry 1 for two, so the index is the byte minus one.
        // Bytes outside 1 to 2 fall back to entry 0.
        int checkedItem = stopBits - 1;
        if (checkedItem < 0 || checkedItem > 1) {
            checkedItem = 0;
        }
        int finalParity = parity;

        // Writes which + 1 as the low byte under the current parity byte: with parity 1, choosing
        // "2" sends 2 + 1 * 256 = 258 (0x0102).
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.sci_stop))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"1", "2"}, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //// 值发过去就好了
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(0x09, (short) (which + 1 + finalParity * 16 * 16));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Edits the baud rate in register 0x0A through a single-choice list built from the rate string
     * array. Each entry must parse as an integer, both to match the current value and to send the
     * chosen one. Success shows a confirmation dialog rather than calling mSetSuccessCallback.
     */
    private void handleAddress12() {
        final Runnable mTempCallBack = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                        .setCancelable(false)
                        .setMessage(mContext.getString(R.string.baud_modify_success))
                        .setPositiveButton(
                                R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
            }
        };
        //// 波特率                                      4 -  5

        int baudRate = SolarByteHelper.getIntFromByte2Big(mData, 4);
        final String[] rates = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_sci_burdrate);
        // -1 means the device's rate matches no entry; the loop stops at the first match.
        int checkedItem = -1;
        for (int i = 0, length = rates.length; i < length; i++) {
            if (baudRate == Integer.valueOf(rates[i])) {
                checkedItem = i;
                break;
            }
        }
        // Captured before the fallback below. If the device reports the rate at index 1, this is 1
        // and picking entry 1 sends nothing. If nothing matched, it stays -1 while the dialog
        // shows entry 3 as selected.
        final int finalCheckedItem = checkedItem;
        if (checkedItem == -1)
            checkedItem = 3;
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.sci_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea1_5ktlsi_sci_burdrate, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the preselected entry sends nothing, unless entry 3 was only
                        // the fallback for an unknown device value.
                        if (which != finalCheckedItem) {
                            // The parsed rate goes out as a short to register 0x0A, and the local
                            // callback reports success.
                            int value = Integer.valueOf(rates[which]);
                            //// 值发过去就好了
                            new SolarRequest(mContext, mTempCallBack)
                                    .sendData(0x0A, (short) value);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Holds the row index plus the title and value views. The index is rewritten on every bind and
     * read back by the row's click listener.
     */
    class ViewHolder {
        public int position;
        public TextView title;
        public TextView value;
    }
}
