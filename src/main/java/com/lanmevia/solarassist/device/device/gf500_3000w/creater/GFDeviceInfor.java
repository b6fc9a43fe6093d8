/*
 * Supplies the device and version lists for this model. initData loads both label arrays, and
 * refreshData queues two reads on one SolarTask. The reads' callbacks decode the returned blocks
 * into mDeviceValueList and mVersionValueList and notify the matching adapters. Each callback
 * clears its list before refilling it, so repeated refreshes replace values rather than append
 * them.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class GFDeviceInfor extends DeviceInfor {

    private SolarTask.OnDataCallback decodeEALPV_28_to_51 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] dataBlock) {
            // Bytes 0 to 14 and 32 to 41 are turned into characters one by one and joined, giving
            // two text entries in that order; the other bytes in the block are not read.
            mDeviceValueList.clear();

            String oem = "";
            for (int i = 0; i < 15; i++) {
                oem += ParseDataUtil.IntChangeASC(SolarByteHelper.getIntFromByte(dataBlock[i]));
            }
            mDeviceValueList.add(oem);//oem信息

            String mtn = "";
            for (int i = 32; i < 42; i++) {
                mtn += ParseDataUtil.IntChangeASC(SolarByteHelper.getIntFromByte(dataBlock[i]));
            }
            mDeviceValueList.add(mtn);//型号信息

            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decodeEALPV_20_to_21 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] dataBlock) {
            mVersionValueList.clear();
            // Two-byte values at offsets 0 and 2 become two version strings; the first is shown as
            // a whole number, e.g. 3 gives V3.
            int versionB1 = SolarByteHelper.getIntFromByte2Big(dataBlock, 0);
            mVersionValueList.add("V" + versionB1);
            int versionB2 = SolarByteHelper.getIntFromByte2Big(dataBlock, 2);
            // Values of 100 or more are scaled by 0.01, e.g. 123 gives V1.23; smaller ones are
            // scaled by 0.1, e.g. 12 gives V1.2. Locale.CANADA keeps the decimal point a dot.
            if (versionB2 >= 100) {
                mVersionValueList.add(String.format(Locale.CANADA, "V%.2f", 0.01f * versionB2));
            } else {
                mVersionValueList.add(String.format(Locale.CANADA, "V%.1f", 0.1f * versionB2));
            }
            mVersionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_gf500_3000w);
        initVersionData(context, R.array.version_gf500_3000w);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return super.mDeviceAdapter;
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return super.mVersionAdapter;
    }

    @Override
    public void refreshData(Context context) {
        // Both reads are chained on one task and started together by execute; each returned block
        // goes to its own callback.
        SolarTask st = new SolarTask(context, null, null);
        st.add(0x03, 0x1c, 0x30, decodeEALPV_28_to_51)
                .add(0x03, 0x14, 0x02, decodeEALPV_20_to_21)
                .execute();
    }

}
