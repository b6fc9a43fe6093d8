/*
 * Fills two label/value tables for a device information screen: a three-row device table and a
 * four-row version table, each shown by a RealTimeDataAdapter. initData must run before
 * refreshData, because it creates the value lists and adapters that the callbacks write into.
 * refreshData queues five SolarTask reads. Each reply goes to its own callback, which decodes the
 * bytes, sets one or more slots in a value list and notifies that list's adapter. Codes missing
 * from a lookup map are shown as "N/A".
 */
package com.lanmevia.solarassist.device.device.bee.creater;

import android.content.Context;
import android.util.Log;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BeeDeviceInfor extends DeviceInfor {

    public static final String TAG = BeeDeviceInfor.class.getSimpleName();

    // model code -> model name
    private static final Map<Integer, String> _Device_Versins = new HashMap<>(20);

    static {
        _Device_Versins.put(0xa2, "c2KTL");
        _Device_Versins.put(0x25, "c2K5TL");
        _Device_Versins.put(0xa3, "c3KTL");
        _Device_Versins.put(0xb3, "c3KTL_D");
        _Device_Versins.put(0x36, "c3K6TL_D");
        _Device_Versins.put(0xb4, "c4KTL_D");
        _Device_Versins.put(0x46, "c4K6TL");
        _Device_Versins.put(0xa5, "c5KTL");
        _Device_Versins.put(0xa6, "c6KTL");
        _Device_Versins.put(0xa7, "c7KTL");

        _Device_Versins.put(0x11f, "c2KTL");
        _Device_Versins.put(0x120, "c2K5TL");
        _Device_Versins.put(0x121, "c3KTL");
        _Device_Versins.put(0x122, "c3KTL_D");
        _Device_Versins.put(0x123, "c3K6TL_D");
        _Device_Versins.put(0x124, "c4KTL_D");
        _Device_Versins.put(0x125, "c4K6TL");
        _Device_Versins.put(0x126, "c5KTL");
        _Device_Versins.put(0x127, "c6KTL");
        _Device_Versins.put(0x128, "c7KTL");
    }

    /**
     * Maps a country code to the name shown in slot 0 of the device table. The keys are not
     * contiguous, so a code in a gap such as 0x15 to 0x18 returns null and shows "N/A".
     */
    private static final Map<Integer, String> _DEVICE_COUNTRYS = new HashMap<>(27);

    static {
        _DEVICE_COUNTRYS.put(0, "英国");
        _DEVICE_COUNTRYS.put(1, "德国");
        _DEVICE_COUNTRYS.put(2, "法国");
        _DEVICE_COUNTRYS.put(3, "意大利");
        _DEVICE_COUNTRYS.put(4, "西班牙");
        _DEVICE_COUNTRYS.put(5, "奥地利");
        _DEVICE_COUNTRYS.put(6, "澳大利亚");
        _DEVICE_COUNTRYS.put(7, "印度");
        _DEVICE_COUNTRYS.put(8, "比利时");
        _DEVICE_COUNTRYS.put(9, "丹麦");
        _DEVICE_COUNTRYS.put(0xA, "希腊(陆地)");
        _DEVICE_COUNTRYS.put(0xB, "希腊(岛屿)");
        _DEVICE_COUNTRYS.put(0xC, "荷兰");
        _DEVICE_COUNTRYS.put(0xD, "葡萄牙");
        _DEVICE_COUNTRYS.put(0xE, "中国");
        _DEVICE_COUNTRYS.put(0xF, "瑞典");
        _DEVICE_COUNTRYS.put(0x10, "其他国家50Hz");

        _DEVICE_COUNTRYS.put(0x11, "罗马尼亚");
        _DEVICE_COUNTRYS.put(0x12, "新西兰");
        _DEVICE_COUNTRYS.put(0x13, "巴西");
        _DEVICE_COUNTRYS.put(0x14, "澳大利亚西部");
        _DEVICE_COUNTRYS.put(0x19, "福拉尔贝格州（奥地利）");

        _DEVICE_COUNTRYS.put(0x3C, "加拿大");
        _DEVICE_COUNTRYS.put(0x3D, "美国/墨西哥");
        _DEVICE_COUNTRYS.put(0x3E, "其他国家60Hz");
        _DEVICE_COUNTRYS.put(0x3F, "韩国");
        _DEVICE_COUNTRYS.put(0x48, "卢森堡");
    }

    private Context mContext;
    private List<String> mDeviceTitleList;
    private List<String> mVersionTitleList;

    public BeeDeviceInfor() {
    }

    @Override
    public void initData(Context context) {
        initDeviceData(context);
        initVersionData(context);
    }

    /**
     * Version table slots are 0 model, 1 software, 2 control and 3 backup. Titles come from the
     * version_bee_titles array in resource order.
     */
    private void initVersionData(Context context) {
        mContext = context;

        mVersionTitleList = new ArrayList<>(4);
        String[] temps = mContext.getResources().getStringArray(R.array.version_bee_titles);
        for (int i = 0; i < temps.length; i++) {
            mVersionTitleList.add(temps[i]);
        }
        // 初始化空数据
        mVersionValueList = new ArrayList<>(4);
        mVersionValueList.add("");// 机型
        mVersionValueList.add("");// 软件版本
        mVersionValueList.add("");// 控制版本
        mVersionValueList.add("");// 备份版本

        Log.d("6666666666=====", mVersionValueList.size() + "");

        // 创建适配器,提供数据来源即显示列数
        mVersionAdapter = new RealTimeDataAdapter(mContext, mVersionValueList, mVersionTitleList);
    }

    /**
     * Device table slots are 0 country, 1 serial number and 2 system time. The placeholders below
     * exist for the same index reason as the version table.
     */
    private void initDeviceData(Context context) {
        mContext = context;

        // 初始化标题
        mDeviceTitleList = new ArrayList<>(3);
        String[] temps = mContext.getResources().getStringArray(R.array.deviceinfo_bee_titles);
        for (int i = 0; i < temps.length; i++) {
            mDeviceTitleList.add(temps[i]);
        }
        // 初始化空数据
        mDeviceValueList = new ArrayList<>(3);
        mDeviceValueList.add("");
        mDeviceValueList.add("");
        mDeviceValueList.add("");

        // 创建适配器,提供数据来源即显示列数
        mDeviceAdapter = new RealTimeDataAdapter(mContext, mDeviceValueList, mDeviceTitleList);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    private SolarTask.OnDataCallback mModelCallback = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Reads the model code from offset 0 of the reply and looks it up; an unknown code
            // falls back to "N/A".
            int model = SolarByteHelper.getIntFromByte2Big(data, 0);
            String modelValue = _Device_Versins.get(model);
            Log.d(TAG, "机型：" + modelValue);
            mVersionValueList.set(0, modelValue == null ? "N/A" : modelValue);
            mVersionAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback mSoftwareCallback = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            try {
                int size = data.length;
                for (int i = 0; i < data.length; i++) {
                    if (data[i] == 0) {
                        size = i;
                        break;
                    }
                }
                // Decodes three fixed-width ASCII fields: bytes 0 to 31 for software, 64 to 83 for
                // control and 84 to 103 for backup. Bytes 32 to 63 are never read. The reply needs
                // at least 104 bytes for these String constructors to succeed.
                String swVersion = new String(data, 0, 32, "ASCII");
                String ctrlVersion = new String(data, 64, 20, "ASCII");
                String bakVersion = new String(data, 84, 20, "ASCII");
                // trim() removes leading and trailing characters at or below U+0020, which
                // includes NUL padding. A zero-filled field therefore becomes an empty string.
                swVersion = swVersion.trim();
                ctrlVersion = ctrlVersion.trim();
                bakVersion = bakVersion.trim();

                Log.d(TAG, "软件版本：" + swVersion);

                mVersionValueList.set(1, swVersion);
                mVersionValueList.set(2, ctrlVersion);
                mVersionValueList.set(3, bakVersion);
                mVersionAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "软件版本转换错误");
            }
        }
    };

    private SolarTask.OnDataCallback mSystemTimeCallback = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Reads six bytes in the order year, month, day, hour, minute and second. Each is
            // masked to 0..255 and printed as two zero-padded digits, and the year gets a literal
            // "20" prefix. For example, an hour byte of 9 and a minute byte of 5 print as "09:05".
            // The fixed locale keeps the output the same whatever the device locale is.
            String time = String.format(Locale.CHINA, "20%02d-%02d-%02d %02d:%02d:%02d", (int) data[0] & 0xff
                    , (int) data[1] & 0xff, (int) data[2] & 0xff, (int) data[3] & 0xff
                    , (int) data[4] & 0xff, (int) data[5] & 0xff);
            Log.d(TAG, "系统时间：" + time);

            mDeviceValueList.set(2, time);
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback mSerialNumberCallback = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            try {
                int length = data.length;
                // Cuts the text at the first zero byte; if there is none, the whole reply is used.
                // For example, "AB12" followed by zeros yields "AB12".
                for (int i = 0; i < data.length; i++) {
                    if (data[i] == 0) {
                        length = i;
                        break;
                    }
                }
                String serialNumber = new String(data, 0, length, "ASCII");
                serialNumber = serialNumber.trim();

                Log.d(TAG, "序列号：" + serialNumber);
                mDeviceValueList.set(1, serialNumber);
                mDeviceAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "序列号转换错误");
            }
        }
    };

    private SolarTask.OnDataCallback mCountryCallback = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Looks the country code up the same way as the model code.
            int countryValue = SolarByteHelper.getIntFromByte2Big(data, 0);
            String country = _DEVICE_COUNTRYS.get(countryValue);

            mDeviceValueList.set(0, country == null ? "N/A" : country);
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void refreshData(Context mContext) {
        // Queues five reads in one task and executes them. Each add pairs its arguments with the
        // callback that decodes that reply. The callbacks only overwrite existing slots, so
        // refreshing again replaces old values without growing the tables. The parameter named
        // mContext shadows the field, and the task uses the context that was passed in.
        new SolarTask(mContext, null, null).add(3, 0x2114, 3, mSystemTimeCallback).add(3, 0x6006, 1, mModelCallback).add(4, 0x3c, 16, mSerialNumberCallback).add(3, 0x6029, 1, mCountryCallback).add(4, 0x2c, 52, mSoftwareCallback).execute();
    }
}
