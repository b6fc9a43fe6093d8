/*
 * Reads EA990 identity and version data from the device and feeds it to two list adapters
 * inherited from DeviceInfor. initData loads the label arrays for both lists. refreshData sends
 * one SolarTask request, and its callback decodes the reply bytes into mDeviceValueList and
 * mVersionValueList before telling both adapters to redraw. Entries are positional, so the order
 * of the adds must keep matching the label arrays.
 */
package com.lanmevia.solarassist.device.device.ea990.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class Ea990DeviceInfor extends DeviceInfor {
    /**
     * Needs a reply of at least 94 bytes: three 16-byte serials at 0, 16 and 32, two 2-byte
     * versions at 48 and 50, and a 28-byte string at 66. A shorter reply throws
     * ArrayIndexOutOfBoundsException, and bytes 52 to 65 are not read.
     */
    private SolarTask.OnDataCallback decodeEA900_32772_to_32819 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Both lists are cleared first so each reply replaces the previous values instead of
            // appending to them.
            mVersionValueList.clear();
            mDeviceValueList.clear();

            //设备序列号1
            String SerialNum1 = decodeAsciiEightByte(data, 0);
            mDeviceValueList.add(SerialNum1);
            //设备序列号2
            String SerialNum2 = decodeAsciiEightByte(data, 8 * 2);
            mDeviceValueList.add(SerialNum2);
            //设备序列号3
            String SerialNum3 = decodeAsciiEightByte(data, 8 * 4);
            mDeviceValueList.add(SerialNum3);
            //通信板版本号
            int CommSoftwareVersion = SolarByteHelper.getIntFromByte2Big(data, 48);
            // A big-endian value of 123 scales to 1.23 and shows as "V1.23".
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", CommSoftwareVersion * 0.01f));
            //监控系统版本号
            int HostSoftwareVersion = SolarByteHelper.getIntFromByte2Big(data, 50);
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", HostSoftwareVersion * 0.01f));
            //控制器版本号
            String SoftwareVersion1 = decodeAsciiEightByte28(data, 33 * 2);
            mVersionValueList.add(SoftwareVersion1);

            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_ea990);
        initVersionData(context, R.array.version_ea990);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public void refreshData(Context context) {
        // The 32772 start and the 48 count match the callback's name, whose last value 32819 is
        // 32772 + 48 - 1.
        new SolarTask(context, null, null).add(4,
                32772, 48, decodeEA900_32772_to_32819).execute();
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    /**
     * Swaps each byte pair: the character of an even-index byte waits in singleStr, and the
     * character of the following odd-index byte is put in front of it, so bytes X then Y yield
     * char(Y) then char(X). Parity uses the absolute index, so offsets must be even for pairs to
     * line up; all callers pass even offsets.
     */
    private String decodeAsciiEightByte(byte[] data, int offset) {
        String resultStr = "";
        String singleStr = "";
        for (int i = offset; i < offset + 16; i++) {
            int intVal = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                singleStr += ParseDataUtil.IntChangeASC(intVal);
            } else {
                singleStr = ParseDataUtil.IntChangeASC(intVal) + singleStr;
                resultStr += singleStr;
                singleStr = "";
            }
        }
        return resultStr;
    }

    /**
     * Same pair-swapping decode, over 28 bytes (14 pairs) instead of 16.
     */
    private String decodeAsciiEightByte28(byte[] data, int offset) {
        String resultStr = "";
        String singleStr = "";
        for (int i = offset; i < offset + 28; i++) {
            int intVal = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                singleStr += ParseDataUtil.IntChangeASC(intVal);
            } else {
                singleStr = ParseDataUtil.IntChangeASC(intVal) + singleStr;
                resultStr += singleStr;
                singleStr = "";
            }
        }
        return resultStr;
    }
}
