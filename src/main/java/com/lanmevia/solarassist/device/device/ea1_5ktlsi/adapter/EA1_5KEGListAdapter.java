/*
 * Shows one page of engineer parameters as a list of title/value rows and lets each row be edited
 * and written back. The byte block given to the constructor is read as two-byte registers that
 * start at address 17, so register address A sits at byte offset (A-17)*2. mSettingIndex picks how
 * a list position maps to an address, and both decode and handleClick use that same mapping.
 * getView fills each row through decode and binds a click to handleClick, which opens a
 * single-choice, multi-choice or edit dialog through SolarRequest. mData is assigned only in the
 * constructor, so the adapter never refreshes the values itself.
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EA1_5KEGListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Fixed-size view over the titles array; its size is the row count, so titles and the page
     * mapping must agree in length.
     */
    private List<String> mTitles;
    /**
     * Register block starting at address 17, two bytes per register; the decode and click methods
     * read it by computed byte offset.
     */
    private byte[] mData;
    /**
     * 当前正在显示的是哪一个功能的界面
     */
    private int mSettingIndex;
    /**
     * Handed to every SolarRequest this adapter creates, so each write can report success to the
     * owner.
     */
    private Runnable mSetSuccessCallback;

    /**
     * @param setSuccessCallback
     *            点击列表中的某一项后，会出现一个编辑Dialog。点击Dialog中的“确认”后有可能发送消息给从机。 如果发送消息成功了，就会通过SuccessCallback告知上一级调用者有设置成功发生。
     * @param settingIndex
     *            当前正在显示的是哪一个功能的界面
     */
    public EA1_5KEGListAdapter(Context context, Runnable setSuccessCallback, String[] titles, byte[] data,
            int settingIndex) {
        mContext = context;
        mSetSuccessCallback = setSuccessCallback;
        mInflater = LayoutInflater.from(mContext);
        // Arrays.asList wraps the array, so getCount returns titles.length.
        mTitles = Arrays.asList(titles);
        mData = data;
        mSettingIndex = settingIndex;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int i) {
        // The position itself stands in for the item; no row objects are kept.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListViewHold holder;
        View view;
        // A new row view is inflated only when nothing is recycled; otherwise the holder stored in
        // the view's tag is reused.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ListViewHold();
            holder.mName = (TextView) view.findViewById(R.id.textview_title);
            holder.mValue = (TextView) view.findViewById(R.id.textview_value);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ListViewHold) convertView.getTag();
        }
        // The listener is set on every bind because a recycled view still carries the listener for
        // its previous position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });
        holder.mName.setText(mTitles.get(position));
        decode(position, holder.mValue);
        return view;
    }

    private class ListViewHold {
        TextView mName, mValue;
    }

    // -----------------decode----------from-------------------------------
    /** 解析数据，为TextView设置内容 */
    private void decode(int position, TextView tv) {
        // Index 0 is the page for addresses 17 to 30, index 1 shows the bits of register 18, and
        // indices 2 to 7 show addresses 26 to 38; any other index shows "0".
        if (mSettingIndex == 0) {
            decode17_to_25(position, tv);
        } else if (mSettingIndex == 1) {
            decode18(position, tv);
        } else if (mSettingIndex >= 2 && mSettingIndex <= 7) {
            decode26_to_38(position, tv);
        } else {
            tv.setText("0");// 其它界面，暂不处理
        }
    }

    /** 获取界面BT1中的数据 */
    private void decode17_to_25(int position, TextView tv) {
        // 列表中跳过地址18，最后一项对应地址30
        if (position >= 1) {
            position++;
            if (position > 8) {
                position += 4;
            }
        }
        // Address 18 is skipped and the list jumps to address 30 after address 25. For example,
        // position 0 gives 17, position 1 gives 19, position 7 gives 25 and position 8 gives 30.
        // Position 9 or higher gives address 31 or more, hits the default branch and leaves the
        // TextView unchanged.
        int address = 17 + position;
        switch (address) {
            case 17:
                tv.setText(decode17());
                break;
            case 19:
                // The raw value is scaled by 0.001; for example, 1050 is shown as "1.050".
                tv.setText(String.format(Locale.CHINA, "%.3f", SolarByteHelper.getIntFromByte2Big(mData, 4) * 0.001f));
                break;
            case 20:
                // This is the only field read through the short helper; for example, a raw value
                // of 95 is shown as "0.95".
                tv.setText(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getShortFromByte2Big(mData, 6)
                        * 0.01f));
                break;
            case 21:
                tv.setText(String.format(Locale.CHINA, "%d", SolarByteHelper.getIntFromByte2Big(mData, 8)) + " S");
                break;
            case 22:
                tv.setText(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 10) * 0.1f)
                        + " V");
                break;
            case 23:
                tv.setText(String.format(Locale.CHINA, "%d", SolarByteHelper.getIntFromByte2Big(mData, 12)) + " S");
                break;
            case 24:
                // Register 24 holds two separate one-byte values at offsets 14 and 15, each scaled
                // by 0.1. For example, bytes 35 and 20 are shown as "3.5/2.0 V/s".
                tv.setText(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte(mData[14]) * 0.1f) + "/"
                        + String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte(mData[14 + 1]) * 0.1f)
                        + " V/s");
                break;
            case 25:
                tv.setText(String.format(Locale.CHINA, "%.3f", SolarByteHelper.getIntFromByte2Big(mData, 16) * 0.001f));
                break;
            case 30:
                // Address 30 lives at offset (30-17)*2 = 26.
                tv.setText(String.format(Locale.CHINA, "%d", SolarByteHelper.getIntFromByte2Big(mData, 26)));
                break;

            default:
                break;
        }
    }

    /**
     * Raw values 0 to 6 select the array entry with the same index. Any other value, or an index
     * past the end of the string array, produces the unable_decode text followed by the raw
     * number.
     */
    private String decode17() {
        int value = SolarByteHelper.getIntFromByte2Big(mData, 0);
        int selectedIndex = -1;
        switch (value) {
            case 0:
                selectedIndex = 0;
                break;
            case 1:
                selectedIndex = 1;
                break;
            case 2:
                selectedIndex = 2;
                break;
            case 3:
                selectedIndex = 3;
                break;
            case 4:
                selectedIndex = 4;
                break;
            case 5:
                selectedIndex = 5;
                break;
            case 6:
                selectedIndex = 6;
                break;
            default:
                selectedIndex = -1;
                break;
        }
        String[] items = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_parameter_address17);
        if (selectedIndex < 0 || selectedIndex >= items.length) {
            return mContext.getString(R.string.unable_decode) + value;
        }
        return items[selectedIndex];
    }

    /** 获取界面BT2中的数据 */
    private void decode18(int position, TextView tv) {
        // Each row is one bit of register 18, and the row position is the bit number. For example,
        // a value of 5 (binary 101) makes rows 0 and 2 show R.string.able and row 1 show
        // R.string.enable.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 2);
        value = value >>> position & 0x01;
        if (value == 0) {
            tv.setText(R.string.enable);
        } else {
            tv.setText(R.string.able);
        }
    }

    /** 获取界面BT3~BT8中的数据 */
    private void decode26_to_38(int position, TextView tv) {
        // From page 4 on, the position is shifted by one so that the address sequence skips one
        // value.
        if (mSettingIndex > 3) {
            position += 1;
        }
        // Page 2 gives 26+p, page 3 gives 28+p, page 4 gives 31+p, page 5 gives 33+p, page 6 gives
        // 35+p and page 7 gives 37+p.
        int address = 26 + (mSettingIndex - 2) * 2 + position;
        // The value is shown raw with no scaling; for example, address 31 is read at byte offset
        // 28.
        tv.setText(SolarByteHelper.getIntFromByte2Big(mData, (address - 17) * 2) + "");
    }

    // ------------------decode--------to--------------------------------

    // ------------------点击事件----------from----------------------------
    private void handleClick(int position) {
        // This uses the same page split as decode, except that the last range also accepts index
        // 8.
        if (mSettingIndex == 0) {
            SFHandle_1X_2X(position);
        } else if (mSettingIndex == 1) {
            SFHandle_18();
        } else if (mSettingIndex >= 2 && mSettingIndex <= 8) {
            SFHandle_26_to_38(position);
        }
    }

    /** UI：处理界面1~2中的点击事件 */
    private void SFHandle_1X_2X(int position) {
        // Each position edits the same address its row displays: 1 through 7 edit 19 through 25,
        // and 8 edits 30. Position 0, register 17, uses a choice dialog instead of an edit dialog.
        switch (position) {
            case 0:// 运行模式
                SFHandle_17();
                break;
            case 1:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                        19,
                        null, 0.05d, 1.1d, 1.1d,
                        1000, 1);
                break;
            case 2:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                        20,
                        null, 0.95d, 1d, -1d,
                        -0.95d, 1d, 100, 1);
                break;
            case 3:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                        21,
                        null, 1200, 10, 180);
                break;
            case 4:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                        22,
                        null, 360d, 550d, 400d,
                        10, 1);
                break;
            case 5:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                        23,
                        null, 1200, 10, 300);
                break;
            case 6:
                // Register 24 packs two one-byte values, so this call passes a tip string and a
                // longer argument list than the single-value cases.
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                        24,
                        mContext.getString(R.string.mppt_high_low_tip), 1, 255, 1,
                        1, 255, 1, 1, 1);
                break;
            case 7:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(
                        25,
                        null, 0.001d, 1.1d, 0.05d,
                        1000, 1);
                break;
            case 8:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(
                        30,
                        null, 8192, 0, 0);
                break;
            default:
                break;
        }
    }

    /** BT1中设置模式的UI处理 */
    private void SFHandle_17() {
        final byte[] data = mData;
        // Preselects the current raw mode when it is a valid index into the choices, and otherwise
        // falls back to the first entry.
        int value = SolarByteHelper.getIntFromByte2Big(data, 0);
        String[] stringResources = mContext.getResources().getStringArray(
                R.array.ea1_5ktlsi_enginner_parameter_address17);
        int preSelectedIndex = 0;
        if (value >= 0 && value < stringResources.length) {
            preSelectedIndex = value;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.operation_mode)).setCancelable(false)
                .setNegativeButton(R.string.cancel, null).setSingleChoiceItems(
                        mContext.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_parameter_address17),
                        preSelectedIndex, new DialogInterface.OnClickListener() {
                            // onClick在选择某一项的时候会被调用，which代表着选择某一项的索引
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes as soon as a choice is tapped, with no confirm
                                // step.
                                dialog.dismiss();
                                // The chosen index is written as the raw value, which matches
                                // decode17, where raw values map to the same index.
                                short data = (short) which;
                                SolarRequest request = new SolarRequest(
                                        mContext, mSetSuccessCallback);
                                // 发送消息
                                request.sendData(
                                        17,
                                        data);
                            }
                        }).create().show();
    }

    /** BT2，普通列表中的点击处理，显示一个多选对话框 */
    private void SFHandle_18() {
        // Only bits 0 to 8 are turned into the nine checkbox states.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 2);
        final boolean[] data = { (value & 0x01) == 1, (value >>> 1 & 0x01) == 1,
                (value >>> 2 & 0x01) == 1, (value >>> 3 & 0x01) == 1,
                (value >>> 4 & 0x01) == 1, (value >>> 5 & 0x01) == 1,
                (value >>> 6 & 0x01) == 1, (value >>> 7 & 0x01) == 1,
                (value >>> 8 & 0x01) == 1,
        };
        int title = R.string.engineer_bt1_system_control;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(title)).setCancelable(false)
                .setMultiChoiceItems(
                        mContext.getResources().getStringArray(R.array.ea1_5ktlsi_engineer_parameter_address18),
                        data,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Updates the same array passed in as the initial checks, so the
                                // confirm handler sees every toggle.
                                data[which] = isChecked;
                            }
                        }).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the register value from the checked bits; for example, checking
                        // bits 0 and 3 gives 1 + 8 = 9.
                        int sum = 0;
                        int length = data.length;
                        for (int i = 0; i < length; i++) {
                            if (data[i]) {
                                sum += Math.pow(2, i);
                            }
                        }
                        // Only these nine bits are written, so any bit above bit 8 in the value
                        // read when the dialog opened goes out as 0.
                        short value = (short) sum;
                        SolarRequest request = new SolarRequest(mContext, mSetSuccessCallback);
                        // 发送消息
                        request.sendData(
                                18,
                                value);
                    }
                }).create().show();
    }

    /** BT3~BT8中的点击处理 */
    private void SFHandle_26_to_38(int position) {
        // This repeats the address mapping from decode26_to_38, so the dialog edits the address
        // that the tapped row shows.
        if (mSettingIndex > 3) {
            position += 1;
        }
        int address = 26 + (mSettingIndex - 2) * 2 + position;
        switch (address) {
            // Addresses 26, 31 and 35 use one set of edit arguments, and the other addresses in 27
            // to 38 share a second set.
            case 26:
            case 31:
            case 35:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(address,
                        null, 20000, 1, 0);
                break;

            case 27:
            case 28:
            case 29:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
            case 38:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(false).sendDataWithEditDialog(address,
                        null, 8192, 0, 0);
                break;
            // Page 8 maps to addresses 39 and above, which fall here, so no dialog opens.
            default:
                break;
        }
    }

}
