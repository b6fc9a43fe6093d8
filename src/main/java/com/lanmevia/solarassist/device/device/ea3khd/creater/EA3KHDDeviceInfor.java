/*
 * Supplies the device and version information lists for this device type. initData loads both
 * lists' labels from resource arrays. refreshData sends one SolarTask read (4, start 0x8004, count
 * 0x001D), and its callback rebuilds both value lists from the returned bytes and notifies both
 * adapters. The value lists and adapters come from DeviceInfor.
 */
package com.lanmevia.solarassist.device.device.ea3khd.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * EA3KHD设备信息
 */

public class EA3KHDDeviceInfor extends DeviceInfor {

    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_ea3khd);
        initVersionData(context, R.array.version_ea3khd);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    @Override
    public void refreshData(Context context) {
        new SolarTask(context, null, null)
                .add(4, 0x8004, 0x001D, decodeEA3KHD_32772_to_32800)
                .execute();
    }

    /**
     * 解析EA3KHD数据：0x8004 - 0x001D(32772 - 32800)
     */
    private SolarTask.OnDataCallback decodeEA3KHD_32772_to_32800 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] result) {
            // Both lists are cleared so that each refresh replaces the values instead of appending
            // to them.
            mVersionValueList.clear();
            mDeviceValueList.clear();
            // The three text fields are 16 bytes each, at byte offsets 0, 16 and 32, which are
            // words 0, 8 and 16.
            String value1 = decodeAsciiEightByte(result, 0); //地址0
            mDeviceValueList.add(value1);
            String value2 = decodeAsciiEightByte(result, 16); //地址8
            mDeviceValueList.add(value2);
            String value3 = decodeAsciiEightByte(result, 32); //地址16
            mDeviceValueList.add(value3);

            // The five version words at byte offsets 48 to 56 are scaled by 0.01, so a raw value
            // of 123 is shown as "V1.23".
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f",
                    SolarByteHelper.getIntFromByte2Big(result, 48) * 0.01f));
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f",
                    SolarByteHelper.getIntFromByte2Big(result, 50) * 0.01f));
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f",
                    SolarByteHelper.getIntFromByte2Big(result, 52) * 0.01f));
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f",
                    SolarByteHelper.getIntFromByte2Big(result, 54) * 0.01f));
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f",
                    SolarByteHelper.getIntFromByte2Big(result, 56) * 0.01f));
            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 解码16字节ASCII信息--每两个字节交换顺序
     *
     * @param result 数据
     * @param pos    起始位置
     */
    private String decodeAsciiEightByte(byte[] result, int pos) {
        String value = "";
        String temp = "";

        // Reads 16 bytes from pos, so result must hold at least pos + 16 bytes. Within each byte
        // pair, the odd-index byte is placed before the even-index one: bytes 'A','B' at pos and
        // pos+1 yield "BA". Parity is taken from the absolute index, so pos must be even, as it is
        // for every caller.
        for (int i = pos; i < (pos + 16); i++) {
            int value2 = SolarByteHelper.getIntFromByte(result[i]);

            if (i % 2 == 0) {
                temp = temp + ParseDataUtil.IntChangeASC(value2);
            } else {
                temp = ParseDataUtil.IntChangeASC(value2) + temp;
                value = value + temp;
                temp = "";
            }
        }
        return value;
    }
}
