/*
 * Shows four communication settings of a device (address, baud rate, check bit and stop bit) as
 * list rows, and lets the user change each one by tapping its row. decode() must run after
 * construction to fill the row values; until then getCount returns 0 and the list is empty. Each
 * value is read with SolarByteHelper.getIntFromByte2Big at byte offsets 0, 2, 4 and 6 of the
 * buffer passed in. A tap opens an edit or single-choice dialog, and the choice is sent through
 * SolarRequest with codes 16 to 19, passing the success callback along.
 */
package com.lanmevia.solarassist.device.device.ea3khd.adapter;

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

/**
 * EA3KHD通信页面
 */

public class EA3KHDCommunicateAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;
    private final String[] mListNames;
    /**
     * Filled only by decode(), in the same order as mListNames, so getView can index both by one
     * position; this needs mListNames to hold at least as many entries as decode adds.
     */
    private List<String> mListValues;
    /**
     * Raw buffer read by decode and the click handlers; it must hold at least 8 bytes because the
     * last value is read at offset 6.
     */
    private byte[] mData;

    /**
     * 点击的位置
     */
    private static final int CLICK_POSITION_ADDRESS = 0;
    /**
     * Row positions follow the order of the calls in decode().
     */
    private static final int CLICK_POSITION_BAUD_RATE = 1;
    private static final int CLICK_POSITION_CHECK_BITE = 2;
    private static final int CLICK_POSITION_STOP_BITE = 3;

    public EA3KHDCommunicateAdapter(Context mContext, Runnable mSetSuccessCallback,byte[] data) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mSetSuccessCallback = mSetSuccessCallback;
        this.mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.device_ea3khd_communication);
        mListValues = new ArrayList<String>(mListNames.length);
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Counts the decoded values, not the names, so rows appear only after decode().
        return mListValues.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_common, viewGroup, false);
            mHolder = new ViewHolder();
            mHolder.title = (TextView) view.findViewById(R.id.textview_title);
            mHolder.value = (TextView) view.findViewById(R.id.textview_value);
            view.setTag(mHolder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener(i);
                }
            });
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.title.setText(mListNames[i]);
        mHolder.value.setText(mListValues.get(i));
        return view;
    }

    /**
     * 监听
     */
    private void clickListener(int position) {
        // Any position above 3 matches no case and does nothing.
        switch (position) {
            case CLICK_POSITION_ADDRESS:
                handleAddressBite();
                break;
            case CLICK_POSITION_BAUD_RATE:
                handleBaudRate();
                break;
            case CLICK_POSITION_CHECK_BITE:
                handleCheckBite();
                break;
            case CLICK_POSITION_STOP_BITE:
                handleStopBite();
                break;
        }
    }

    /**
     * 点击了设备地址
     */
    private void handleAddressBite() {
        // 247 and 1 match the range decodeAddress treats as valid, 1 to 247.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(16, null, 247, 1, 1);
    }

    /**
     * 点击了波特率
     */
    private void handleBaudRate() {
        // The stored baud code is 1-based (1 to 4, as in decodeBaudRate), so 1 is subtracted to
        // get a dialog index; stored 2 preselects index 1, while stored 0 gives -1 and falls back
        // to the last item, index 3.
        int which = SolarByteHelper.getIntFromByte2Big(mData, 2) - 1;
        if (which < 0 || which > 3) {
            which = 3;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_box_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_baud_rate, which,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Converts the chosen index back to the 1-based code, so picking
                                // the first item sends 1.
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .sendData(17, (short) (which + 1));
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 点击了校验位
     */
    private void handleCheckBite() {
        // The check code is used directly as the dialog index; anything outside 0 to 2 preselects
        // item 0, the same fallback decodeCheckBite shows.
        int which = SolarByteHelper.getIntFromByte2Big(mData, 4);
        if (which < 0 || which > 2) {
            which = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_box_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_check_bite, which,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Sends the chosen index unchanged as the new check code.
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .sendData(18, (short) which);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 点击了停止位
     */
    private void handleStopBite() {
        // Only 0 and 1 are valid stop codes; any other value preselects item 0, as decodeStopBite
        // does.
        int which = SolarByteHelper.getIntFromByte2Big(mData, 6);
        if (which < 0 || which > 1) {
            which = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_box_stop))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_stop_bite, which,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Sends the chosen index unchanged as the new stop code.
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .sendData(19, (short) which);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 解码数据
     */
    public void decode() {
        // Clearing first keeps repeated decodes from appending duplicate rows; the call order
        // below fixes each row's position, which the CLICK_POSITION constants rely on.
        mListValues.clear();
        decodeAddress();
        decodeBaudRate();
        decodeCheckBite();
        decodeStopBite();
    }

    /**
     * 设备地址
     */
    private void decodeAddress() {
        int address = SolarByteHelper.getIntFromByte2Big(mData, 0);

        // Addresses outside 1 to 247 are shown as "1".
        if (address > 247 || address < 1) {
            mListValues.add("1");
        } else {
            mListValues.add(address + "");
        }
    }

    /**
     * 波特率
     */
    private void decodeBaudRate() {
        int value = SolarByteHelper.getIntFromByte2Big(mData, 2);
        String[] baudRates = mContext.getResources().getStringArray(R.array.device_ea3khd_baud_rate);

        // Codes are 1-based, so 3 shows baudRates[2]; a code outside 1 to 4 shows the literal
        // "9600" instead of an array entry.
        if (value < 1 || value > 4) {
            mListValues.add("9600");
        } else {
            mListValues.add(baudRates[value - 1]);
        }
    }

    /**
     * 校验位
     */
    private void decodeCheckBite() {
        int value = SolarByteHelper.getIntFromByte2Big(mData, 4);
        String[] checkBites = mContext.getResources().getStringArray(R.array.device_ea3khd_check_bite);

        // The explicit checks keep the array index in range; any other code shows entry 0.
        if (value == 0 || value == 1 || value == 2) {
            mListValues.add(checkBites[value]);
        } else {
            mListValues.add(checkBites[0]);
        }
    }

    /**
     * 停止位
     */
    private void decodeStopBite() {
        int value = SolarByteHelper.getIntFromByte2Big(mData, 6);
        String[] checkBites = mContext.getResources().getStringArray(R.array.device_ea3khd_stop_bite);

        // Only 0 and 1 index the array; any other code shows entry 0.
        if (value == 0 || value == 1) {
            mListValues.add(checkBites[value]);
        } else {
            mListValues.add(checkBites[0]);
        }
    }

    /**
     * Stored in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView title;
        public TextView value;
    }
}
