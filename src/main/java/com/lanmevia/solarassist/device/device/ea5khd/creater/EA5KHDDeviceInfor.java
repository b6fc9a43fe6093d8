/*
 * Reads the device nameplate and firmware versions for this inverter model and fills the two
 * adapters inherited from DeviceInfor. initData loads the row names from array resources.
 * refreshData sends one SolarTask request for 29 registers starting at 32772. Its callback
 * rewrites both value lists in place and notifies the adapters, expecting a 58-byte reply: three
 * 16-byte text fields followed by five 2-byte version words.
 */
package com.lanmevia.solarassist.device.device.ea5khd.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EA5KHDDeviceInfor extends DeviceInfor {

    /**
     * Decodes the reply to the request built in refreshData. Both lists are cleared first, so each
     * refresh replaces the rows instead of appending to them. Text fields sit at byte offsets 0,
     * 16 and 32. The version words sit at 48, 50, 52, 54 and 56, are read big-endian and are
     * scaled by 0.01, so a raw word of 123 shows as "V1.23".
     */
    private SolarTask.OnDataCallback decodeEA5KHD_32772_to_32800 = new SolarTask.OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            mVersionValueList.clear();
            mDeviceValueList.clear();

            String a = decodeAsciiEightByte(data, 0);
            mDeviceValueList.add(a);

            String b = decodeAsciiEightByte(data, 8 * 2);
            mDeviceValueList.add(b);

            String c = decodeAsciiEightByte(data, 8 * 2 * 2);
            mDeviceValueList.add(c);

            float version01 = 0.01f * SolarByteHelper.getIntFromByte2Big(data,8*2*3);
            mVersionValueList.add(String.format(Locale.CHINA,"V%.2f",version01));

            float version02 = 0.01f * SolarByteHelper.getIntFromByte2Big(data,8*2*3+2);
            mVersionValueList.add(String.format(Locale.CHINA,"V%.2f",version02));

            float version03 = 0.01f * SolarByteHelper.getIntFromByte2Big(data,8*2*3+2*2);
            mVersionValueList.add(String.format(Locale.CHINA,"V%.2f",version03));

            float version04 = 0.01f * SolarByteHelper.getIntFromByte2Big(data,8*2*3+2*3);
            mVersionValueList.add(String.format(Locale.CHINA,"V%.2f",version04));

            float version05 = 0.01f * SolarByteHelper.getIntFromByte2Big(data,8*2*3+2*4);
            mVersionValueList.add(String.format(Locale.CHINA,"V%.2f",version05));

            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void initData(Context context) {
        // 设备铭牌
        initDeviceData(context, R.array.device_ea5khd);
        // 版本信息
        initVersionData(context, R.array.version_ea5khd);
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
        SolarTask task = new SolarTask(context,null,null);
        // 29 registers from 32772 end at 32800 and return 58 bytes, which is exactly the span the
        // callback reads.
        task.add(4, 32772, 29, decodeEA5KHD_32772_to_32800).execute();
    }

    /**
     * Builds a string from the 16 bytes at start, emitting each two-byte pair odd byte first, so
     * bytes 'B','A' become "AB". The even/odd test uses the absolute index, so start must be even,
     * as 0, 16 and 32 are.
     */
    private String decodeAsciiEightByte(byte[] data,int start){
        String letter = "",number="";
        int offSet = start+8*2;
        for(int i=start;i<offSet;i++) {
            int b = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0)
                number += ParseDataUtil.IntChangeASC(b);
            else {
                String a = ParseDataUtil.IntChangeASC(b) +number;
                letter += a;
                number = "";
            }
        }
        return letter;
    }

}
