/*
 * Reads the device's information block in one request and splits the reply into two display lists.
 * refreshData queues a read starting at register 0x8004 (32772) for 48 registers, matching the
 * 32772–32819 span in the callback's name. The callback decodes three byte-swapped text fields
 * into mDeviceValueList and the version values into mVersionValueList, then tells both adapters to
 * redraw. initData must run first so that the adapters exist when the callback notifies them.
 */
package com.lanmevia.solarassist.device.device.eaktf.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EAKTFDeviceInfor extends DeviceInfor {

    @Override
    public void initData(Context context) {

        initDeviceData(context, R.array.device_ea900);

        initVersionData(context, R.array.version_ea900);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public void refreshData(Context context) {
        //设备信息
        SolarTask solarTask2 = new SolarTask(context,null,null);
        solarTask2.add(4, 0x8004, 48, decodeEA900_32772_to_32819);
        solarTask2.execute();
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }


    //读取：0x8004起的设备信息与版本信息
    private SolarTask.OnDataCallback decodeEA900_32772_to_32819 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Both lists are cleared first so that each reply replaces the rows shown by the
            // adapters instead of adding to them.
            mVersionValueList.clear();
            mDeviceValueList.clear();
            String ret ;

            //0x01-0x10
            ret = decodeAsciiEightByte(data, 0);
            mDeviceValueList.add(ret);

            //0x11-0x20
            ret = decodeAsciiEightByte(data, 16);
            mDeviceValueList.add(ret);

            //0x21-0x30
            ret = decodeAsciiEightByte(data, 32);
            mDeviceValueList.add(ret);

            //0x31-0x32
            ret = String.format(Locale.CHINA, "V%.0f", 1.0f * SolarByteHelper.getIntFromByte2Big(data, 48));
            mVersionValueList.add(ret);

            //0x33-0x34
            ret = decodeAsciiEightByte(data, 50);
            ret = String.format(Locale.CHINA, "V%.0f", 1.0f * SolarByteHelper.getIntFromByte2Big(data, 50));
            mVersionValueList.add(ret);

            //ASC, 28字节
            ret = decodeAsciiEightByte28(data, 66);
            mVersionValueList.add(ret);

            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Builds text from 16 bytes taken two at a time, with each pair swapped: bytes 'A','B' give
     * "BA". Pairing follows the parity of the absolute index, so startIndex must be even for each
     * pair to stay together.
     */
    private String decodeAsciiEightByte(byte[] data, int startIndex) {
        int i;
        String ret = "";
        String ch = "";
        for (i = startIndex; i < startIndex + 16; i++) {
            int temp = SolarByteHelper.getIntFromByte(data[i]);

            //每两个字节交换顺序后拼接
            if (i % 2 == 0) {
                ch += ParseDataUtil.IntChangeASC(temp);
            } else {
                ret += ParseDataUtil.IntChangeASC(temp) + ch;
                ch = "";
            }
        }
        return ret;
    }

    /**
     * Uses the same pair-swapping decode as decodeAsciiEightByte, but over 28 bytes, giving 14
     * swapped pairs from startIndex onward.
     */
    private String decodeAsciiEightByte28(byte[] data, int startIndex) {
        int i;
        String ret = "";
        String ch = "";
        for (i = startIndex; i < startIndex + 28; i++) {
            int temp = SolarByteHelper.getIntFromByte(data[i]);

            //每两个字节交换顺序后拼接
            if (i % 2 == 0) {
                ch += ParseDataUtil.IntChangeASC(temp);
            } else {
                ret += ParseDataUtil.IntChangeASC(temp) + ch;
                ch = "";
            }
        }
        return ret;
    }
}
