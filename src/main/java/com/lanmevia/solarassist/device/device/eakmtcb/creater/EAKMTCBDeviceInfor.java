/*
 * Supplies the device-information and version rows for this box type. initData() loads the
 * row-name arrays, and refreshData() queues two four-word reads starting at 0x8000 (32768) and
 * 0x801c (32796). Each read's callback rebuilds its value list, which is inherited from
 * DeviceInfor, and notifies the matching adapter.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EAKMTCBDeviceInfor extends DeviceInfor
{
    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_eakmtcb);
        initVersionData(context, R.array.version_eakmtcb);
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
        // Both reads go into one SolarTask. Each block goes to its own decoder callback, and the
        // other two constructor arguments are null.
        new SolarTask(context,null,null)
                .add(4, 0x8000, 4, decodeEAKMTCB_32768_to_32771)
                .add(4, 0x801c, 4, decodeEAKMTCB_32796_to_32799)
                .execute();
    }

    private SolarTask.OnDataCallback decodeEAKMTCB_32768_to_32771 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int index = 0;
            // The four values are consecutive two-byte words at offsets 0, 2, 4 and 6.
            int HardwareVersion = SolarByteHelper.getIntFromByte2Big(data, index);
            index += 2;
            int PrimaryVersion = SolarByteHelper.getIntFromByte2Big(data, index);
            index += 2;
            int SeconeVersion = SolarByteHelper.getIntFromByte2Big(data, index);
            index += 2;
            int CBType = SolarByteHelper.getIntFromByte2Big(data, index);

            // Clearing first makes each refresh replace the rows instead of adding to them.
            mDeviceValueList.clear();
            // Hardware version is kept in hundredths, so 105 shows "1.05". The fixed locale keeps
            // '.' as the decimal point.
            mDeviceValueList.add(String.format(Locale.CHINA,"%.2f",(float)HardwareVersion/100));
            // Primary and secondary codes go through the same product-name table.
            mDeviceValueList.add(checkIdentify(PrimaryVersion));
            mDeviceValueList.add(checkIdentify(SeconeVersion));
            // Types 1 and 2 have names; any other type shows its number, so the fixed entries
            // below keep their rows.
            if(CBType == 1) {
                mDeviceValueList.add("STM32F107光伏智能汇流箱");
            }else if(CBType == 2){
                mDeviceValueList.add("STM32F207光伏智能汇流箱");
            }else {
                mDeviceValueList.add(String.valueOf(CBType));
            }
            // These three rows are constant text, not read from the device.
            mDeviceValueList.add("Solar SCB");
            mDeviceValueList.add("EA080KMTCB");
            mDeviceValueList.add("EAST Power Co.LTD");

            mDeviceAdapter.notifyDataSetChanged();
    }};
    private SolarTask.OnDataCallback decodeEAKMTCB_32796_to_32799 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int index = 0;
            int FirstVersion = SolarByteHelper.getIntFromByte2Big(data, index);
            index += 2;
            int SecondVersion = SolarByteHelper.getIntFromByte2Big(data, index);
            index += 2;
            int ThreeVersion = SolarByteHelper.getIntFromByte2Big(data, index);
            index += 2;
            int FourVersion = SolarByteHelper.getIntFromByte2Big(data, index);

            mVersionValueList.clear();
            // Each version is zero-padded to at least three digits: 7 shows "V007", and 1234 shows
            // "V1234".
            mVersionValueList.add(String.format(Locale.CHINA,"V%03d",FirstVersion));
            mVersionValueList.add(String.format(Locale.CHINA,"V%03d",SecondVersion));
            mVersionValueList.add(String.format(Locale.CHINA,"V%03d",ThreeVersion));
            mVersionValueList.add(String.format(Locale.CHINA,"V%03d",FourVersion));

            mVersionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Codes 1 to 5 and 7 to 10 map to fixed product names. Code 6 and any other value fall through
     * to the final unknown-device text.
     */
    private String checkIdentify(int value){
        if(value == 1){
            return "光伏新能源产品";
        }else if(value == 2){
            return  "UPS产品";
        }else if(value == 3){
            return "电力产品";
        }else if(value == 4){
            return  "协议转换卡产品";
        }else if(value == 5){
            return "EPS产品";
        }else if(value == 7){
            return "直流配电柜";
        }else if(value == 8){
            return "光伏直流母线绝缘检测仪";
        }else if(value == 9){
            return "光伏智能汇流箱";
        }else if(value == 10){
            return "光伏组串30-35KVA并网逆变器";
        }else{
            return "未知设备";
        }
    }
}
