/*
 * Holds two groups of device information, and refreshData fills them from one read through a
 * SolarTask. initData loads the row names from the ea990 arrays. The read starts at 0x8004 with
 * length 0x30, and its callback decodes the response. Three byte-swapped ASCII fields go into the
 * device list. Two hundredths-scaled numbers and one more ASCII field go into the version list.
 * Both inherited adapters are then notified.
 */
package com.lanmevia.solarassist.device.device.ea660.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class Ea660DeviceInfor extends DeviceInfor {
    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_ea990);
        initVersionData(context, R.array.version_ea990);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    /**
     * Queues a single read, with the arguments 4, 0x8004 and 0x30, whose callback is the decoder
     * below. The decoder reads up to byte 93, so the response must hold at least 94 bytes or the
     * array access throws.
     */
    @Override
    public void refreshData(Context context) {
        //version and device
        new SolarTask(context, null, null)
                .add(4, 0x8004, 0x30, decodeEA900_32772_to_32819)
                .execute();
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    /**
     * 解析 0x8004 - 0x8033
     */
    private SolarTask.OnDataCallback decodeEA900_32772_to_32819 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Clearing both lists first makes each response replace the earlier values instead of
            // appending to them.
            mVersionValueList.clear();
            mDeviceValueList.clear();
            // The three device fields are 16 bytes each, at offsets 0, 16 and 32.
            String deviceNum1 = decodeAsciiEightByte(data, 0);
            mDeviceValueList.add(deviceNum1);
            String deviceType1 = decodeAsciiEightByte(data, 16);
            mDeviceValueList.add(deviceType1);
            String deviceNum2 = decodeAsciiEightByte(data, 16 * 2);
            mDeviceValueList.add(deviceNum2);

            // The two version words sit at bytes 48 and 50 and are read by getIntFromByte2Big.
            int version_0x01 = SolarByteHelper.getIntFromByte2Big(data, 16 * 3);
            int version_0x02 = SolarByteHelper.getIntFromByte2Big(data, 16 * 3 + 2);
            // Each raw value is shown as hundredths: a raw 123 becomes 1.23F and is printed
            // "V1.23".
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", version_0x01 * 0.01F));
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", version_0x02 * 0.01F));

            // The hardware string takes 28 bytes from offset 66, so bytes 52 to 65 are skipped.
            String hard = decodeAsciiEightByte28(data, 16 * 4 + 2);
            mVersionValueList.add(hard);

            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 16个字节依照以下方式解析
     * <p>
     * 高位:   0  1  2  3  4  5  6  7  8  9  10 11 12 13 14 15
     * 低位:   1  0  3  2  5  4  7  6  9  8  11 10 13 12 15 14
     * ASCII: (0X32 ->2) (0X48 -> H)
     * 返回以上数据(16位)的字符串
     */
    private String decodeAsciiEightByte(byte[] data, int offset) {
        // Walks 16 bytes in pairs and emits each pair swapped. The byte at an even index is held
        // in tempString, and the next byte is put in front of it before the pair is appended.
        // Bytes 'A','B','C','D' therefore yield "BADC". Parity is taken from the absolute index i,
        // not from i minus offset, so the pairing only works for even offsets; every offset used
        // here (0, 16, 32) is even.
        String currentString = "";
        String tempString = "";
        for (int i = offset; i < offset + 16; i++) {
            int asciicode = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                //判断奇数位 eg 0 2 4 ... 将字符记录
                tempString += ParseDataUtil.IntChangeASC(asciicode);
                continue;
            }
            //判断偶数位 eg 1 3 5 ... 将字符倒着相加
            tempString = ParseDataUtil.IntChangeASC(asciicode) + tempString;
            currentString += tempString;
            //复位临时字符串
            tempString = "";
        }

        return currentString;
    }

    /**
     * Does the same pair swap over 28 bytes, giving 14 swapped pairs. The offset of 66 is even, so
     * the pairs line up.
     */
    private String decodeAsciiEightByte28(byte[] data, int offset) {
        String currentString = "";
        String tempString = "";
        for (int i = offset; i < offset + 28; i++) {
            int asciicode = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                //判断奇数位 eg 0 2 4 ... 将字符记录
                tempString += ParseDataUtil.IntChangeASC(asciicode);
                continue;
            }
            //判断偶数位 eg 1 3 5 ... 将字符倒着相加
            tempString = ParseDataUtil.IntChangeASC(asciicode) + tempString;
            currentString += tempString;
            //复位临时字符串
            tempString = "";
        }

        return currentString;
    }
}
