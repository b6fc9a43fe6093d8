/*
 * Requests one block of device data and splits it into two display lists: three text identifiers
 * and three numeric versions. initData loads both caption sets from resources. refreshData queues
 * a single read and starts it. The callback clears both inherited value lists, refills them in a
 * fixed order and notifies each adapter once its list is complete.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class GF10_120KDeviceInfor extends DeviceInfor {

    @Override
    public void initData(Context context) {
        //初始化字符值文本
        initDeviceData(context, R.array.gf10_120k_device_info);
        initVersionData(context, R.array.gf10_120k_device_version);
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
        // One read is queued with the callback below and started, so the lists change only when
        // that callback runs.
        SolarTask solarTask = new SolarTask(context, null, null);
        solarTask.add(4, 0x8000, 0x001F, decodeEALPV_32768_to_32798);
        solarTask.execute();
    }

    private SolarTask.OnDataCallback decodeEALPV_32768_to_32798 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mVersionValueList.clear();
            mDeviceValueList.clear();
            ///系统版本号
            int sysVersionBytes[] = new int[16];
            // Copies data[8..23] into sixteen ints, swapping each byte pair before the ASCII
            // conversion, so bytes 'A','B' at offsets 8 and 9 become 'B','A'.
            for (int i = 0; i < sysVersionBytes.length; i += 2) {
                sysVersionBytes[i] = SolarByteHelper.getIntFromByte(data[8 + 1 + i]);
                sysVersionBytes[i + 1] = SolarByteHelper.getIntFromByte(data[8 + i]);
            }
            String sysVersion = ParseDataUtil.IntChangeASC(sysVersionBytes);
            mDeviceValueList.add(sysVersion);
            //dsp1版本号
            int dsp1Bytes[] = new int[16];
            for (int i = 0; i < dsp1Bytes.length; i += 2) {
                // Same pair swap for the next sixteen bytes, data[24..39]; the third block below
                // covers data[40..55].
                dsp1Bytes[i] = SolarByteHelper.getIntFromByte(data[8 + 16 + 1 + i]);
                dsp1Bytes[i + 1] = SolarByteHelper.getIntFromByte(data[8 + 16 + i]);
            }
            String dsp1Version = ParseDataUtil.IntChangeASC(dsp1Bytes);
            mDeviceValueList.add(dsp1Version);
            //dsp2版本号
            int dsp2Bytes[] = new int[16];
            for (int i = 0; i < dsp2Bytes.length; i += 2) {
                dsp2Bytes[i] = SolarByteHelper.getIntFromByte(data[8 + 32 + 1 + i]);
                dsp2Bytes[i + 1] = SolarByteHelper.getIntFromByte(data[8 + 32 + i]);
            }
            String dsp2Version = ParseDataUtil.IntChangeASC(dsp2Bytes);
            mDeviceValueList.add(dsp2Version);
            mDeviceAdapter.notifyDataSetChanged();
            //硬件版本号
            String circuitVersion = String.format(Locale.CHINA, "V%.1f", SolarByteHelper.getIntFromByte2Big(data, 56) * 0.1);
            mVersionValueList.add(circuitVersion);
            //上位机程序版本号
            String upModuleVersion = String.format(Locale.CHINA, "V%.1f", SolarByteHelper.getIntFromByte2Big(data, 58) * 0.1);
            mVersionValueList.add(upModuleVersion);
            //下位机版本信息
            String lowerModuleVersion = String.format(Locale.CHINA, "V%.1f", SolarByteHelper.getIntFromByte2Big(data, 60) * 0.1);
            mVersionValueList.add(lowerModuleVersion);
            mVersionAdapter.notifyDataSetChanged();
        }
    };
}
