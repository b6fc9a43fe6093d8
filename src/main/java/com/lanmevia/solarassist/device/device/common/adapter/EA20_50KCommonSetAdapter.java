/*
 * Shows seven common settings, read from registers 0x601c to 0x6022, as list rows, and lets a tap
 * on a row write a new value. The owner fills the shared byte buffer and calls decode, which
 * rebuilds the displayed strings from fixed byte offsets. getView binds names and values and
 * attaches a click handler for each row. Numeric rows open an edit dialog through SolarRequest,
 * and choice rows open a single-choice dialog preselected from the buffer. After a write,
 * mSetSuccessCallback lets the owner re-read.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA20_50KCommonSetAdapter extends BaseAdapter {

    private List<String> mListValues;
    private String[] mListNames;
    private byte[] mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private Runnable mSetSuccessCallback;
    /**
     * This is the register address of buffer byte 0, so register addr sits at byte (addr - 0x601c)
     * * 2; for example, 0x6020 is at byte 8.
     */
    private static final int mAddressOffset = 0x601c;
    /*
    * mData根据读取到的数据设置String变量
    */
    public EA20_50KCommonSetAdapter(Context context, Runnable successCallback, byte[] data) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mSetSuccessCallback = successCallback;
        this.mData = data;

        // The names come from the ea20_40ktlsi array for every device type.
        mListNames = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_common_setting);

        // Each row shows "0" until decode runs. getCount follows the size of this list, and
        // getView also indexes mListNames by position, so the names array needs at least as many
        // entries as decode adds.
        mListValues = new ArrayList<>(mListNames.length);
        for (int i = 0, len = mListNames.length; i < len; i++) {
            mListValues.add("0");
        }
    }

    @Override
    public int getCount() {
        return mListValues.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置onclick事件（每次绑定，复用的行也打开本行的寄存器）
        final String type = DeviceManager.getInstance().getDeviceType();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row at position n writes register 0x601c + n, in the same order decode uses.
                switch (position) {
                    case 0:// 寄存器地址=0x601c,字长=2
                        //范围:110~0   最大值 110
                        sendRequest(0x601c, 110, 0, 110);
                       break;
                    case 1:// 寄存器地址=0x601d,字长=2
                        //范围:-0.80~1.00
                            sendRequest(0x601d, -0.80, 1.0, 1.0, 100, 1);
                       break;
                    case 2:// 寄存器地址=0x601e,字长=2
                        // 范围:100~0
                        sendRequest(0x601e, 100, 0, 33);
                        break;
                    case 3:// 寄存器地址=0x601f,字长=2
                        // 范围，同功率阶跃，50ktl:50-1，20-40ktl-i:35-1
                        int max;
                        if (type.equals("ea50ktlsi")) {
                            max = 50;
                        } else {
                            max = 35;
                        }
                        sendRequest(0x601f, max, 1, 1);
                        break;
                    case 4:// 寄存器地址=0x6020,字长=2
                        // 弹框选择
                        sendRequest(0x6020, R.array.ea50ktlsi_enginner_island_active);
                        break;
                    case 5:// 寄存器地址=0x6021，字长=2
                        // 20-40ktl-i为弹框选择
                        if(type.equals("ea20_40ktlsi")) {
                            sendRequest(0x6021, R.array.ea20_40ktlsi_enginner_address283);
                        } else {
                            sendRequest(0x6021,1000,0,480);
                        }
                       break;
                    case 6:// 寄存器地址=0x6022，字长=2
                       //范围:0.0~50
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendDataWithEditDialog(0x6022, null,0,50.0,0,10,1);
                       break;
                }
            }
        });

        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));

        return convertView;
    }

    //向固定的地址发送数据（输入框），addr 地址
    private void sendRequest(int addr, int r, int data1, int data2) {
        // Each numeric helper builds a new SolarRequest with setHasDefault(true) and passes its
        // arguments unchanged to the edit dialog.
        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(addr, null, r, data1, data2);
    }

    //向固定的地址发送数据（输入框），addr 地址
    private void sendRequest(int addr, double r, double data1, double data2, int data3, int data4) {
        // This works like the integer version but uses the seven-argument dialog for decimal
        // values; row 1 passes -0.80, 1.0, 1.0, 100, 1.
        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(addr, null, r, data1, data2,data3,data4);
    }

    //向固定的地址发送数据，addr 地址，id：文字数组的id
    private void sendRequest(final int addr, @ArrayRes int id) {
        // Out-of-range stored values preselect the first choice. For example, addr 0x6021 reads
        // bytes 10 and 11, which hold 220, 230 or 240 (choice 0, 1, 2).
        int index = SolarByteHelper.getIntFromByte2Big(mData, (addr - mAddressOffset) * 2);
        if (addr == 0x6021) {
            // As another example, 250 gives index 3, which the range check resets to 0. For 0x6020
            // the stored value is used as the index directly.
            index = (index - 220) / 10;
        }
        if (index < 0 || index > 2) {
            index = 0;
        }
        // Both choice rows use the same dialog title string.
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.engineer_bt1_active_island))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(id), index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //根据address 所得到的信息
                        if (addr == 0x6021) {
                            // Choices 0, 1 and 2 write 0xDC, 0xE6 and 0xF0 (220, 230, 240), the
                            // same values the preselect step maps back. Any other choice writes
                            // 0xE6.
                            short v = 0xE6;
                            if(which == 0) {
                                v = 0xDC;
                            } else if(which == 1) {
                                v = 0xE6;
                            } else if(which == 2) {
                                v = 0xF0;
                            }
                            new SolarRequest(mContext, mSetSuccessCallback).sendData(addr, v);
                        } else {
                            // The other choice register stores the chosen index itself.
                            new SolarRequest(mContext, mSetSuccessCallback).sendData(addr, (short) which);
                        }
                    }
                }).create().show();
    }

    public void decode() {
        byte []d = mData;
        // The list is rebuilt from scratch, so after decode it holds exactly seven values in
        // register order. decode does not notify the list view, so the caller must do that.
        mListValues.clear();

        int out1;
        int out3;
        int out4;
        short out5;
        short out6;
        short out7;

        out1 = SolarByteHelper.getIntFromByte2Big(d, 0x00);//取负荷设备
        mListValues.add(out1 + "");

        // The raw value is scaled by 0.01, so 85 shows as "0.85".
        double rs485 = SolarByteHelper.getShortFromByte2Big(d, 0x02) * 0.01f;
        mListValues.add(String.format(Locale.CHINA, "%.2f", rs485));

        out3 = SolarByteHelper.getShortFromByte2Big(d, 0x04);//取485采样阻抗
        mListValues.add(out3 + " K\u03a9");

        out4 = SolarByteHelper.getShortFromByte2Big(d, 0x06);//取DSP总线匹配电阻
        mListValues.add(out4 + "");

        out5 = SolarByteHelper.getShortFromByte2Big(d, 0x08);//取RS485使能
        // Only 1 shows the enabled text; 0 and every other value show not enabled.
        if (out5 == 0) {
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
        } else if (out5 == 1) {
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_enable));
        } else {
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
        }

        out6 = SolarByteHelper.getShortFromByte2Big(d, 0x0A);//上下限电压保护值
        mListValues.add(out6 + " V");

        out7 = SolarByteHelper.getShortFromByte2Big(d, 0x0C);
        // The value is scaled by 0.1 with one decimal, so raw 123 shows as "12.3".
        mListValues.add(String.format(Locale.CHINA, "%.1f", out7 * 0.1f));
    }

    private class ViewHolder {
        public TextView title;
        public TextView value;
    }

}
