/*
 * Fills the device-information and version panels for one inverter family. initData loads two
 * title arrays from resources. It gives each panel a three-slot value list of empty strings and
 * wraps titles and values in a RealTimeDataAdapter. refreshData then queues six reads on one
 * SolarTask. Each read's callback turns its reply bytes into a zero-terminated ASCII string,
 * stores it in a fixed slot of one of the two value lists, and asks that list's adapter to redraw.
 * Two static tables map numeric codes to model names and to country names.
 */
package com.lanmevia.solarassist.device.device.hornet.creater;

import android.content.Context;
import android.util.Log;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.bee.creater.BeeDeviceInfor;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class HornetDeviceInfor extends DeviceInfor {
    public static final String TAG = BeeDeviceInfor.class.getSimpleName();
    private Context mContext;
    private List<String> mVersionTitleList;
    private List<String> mDeviceTitleList;
    /**
     * Model table: the codes 0x11F to 0x128 name the same ten models, in the same order, as the
     * ten codes in the first block, so a model can be found by either code.
     */
    private static final Map<Integer, String> _Device_Versins;
    /**
     * Country table with gaps in its keys (for example 0x13 and 0x15 to 0x18 have no entry), so
     * get on such a code returns null.
     */
    private static final Map<Integer, String> _DEVICE_COUNTRYS;

    static {
        _Device_Versins = new HashMap<>(20);
        _Device_Versins.put(0xA2, "c2KTL");
        _Device_Versins.put(0x25, "c2K5TL");
        _Device_Versins.put(0xA3, "c3KTL");
        _Device_Versins.put(0xB3, "c3KTL_D");
        _Device_Versins.put(0x36, "c3K6TL_D");
        _Device_Versins.put(0xB4, "c4KTL_D");
        _Device_Versins.put(0x46, "c4K6TL");
        _Device_Versins.put(0xA5, "c5KTL");
        _Device_Versins.put(0xA6, "c6KTL");
        _Device_Versins.put(0xA7, "c7KTL");

        _Device_Versins.put(0x11F, "c2KTL");
        _Device_Versins.put(0x120, "c2K5TL");
        _Device_Versins.put(0x121, "c3KTL");
        _Device_Versins.put(0x122, "c3KTL_D");
        _Device_Versins.put(0x123, "c3K6TL_D");
        _Device_Versins.put(0x124, "c4KTL_D");
        _Device_Versins.put(0x125, "c4K6TL");
        _Device_Versins.put(0x126, "c5KTL");
        _Device_Versins.put(0x127, "c6KTL");
        _Device_Versins.put(0x128, "c7KTL");

        _DEVICE_COUNTRYS = new HashMap<>(26);
        _DEVICE_COUNTRYS.put(0x00, "英国");
        _DEVICE_COUNTRYS.put(0x01, "德国");
        _DEVICE_COUNTRYS.put(0x02, "法国");
        _DEVICE_COUNTRYS.put(0x03, "意大利");
        _DEVICE_COUNTRYS.put(0x04, "西班牙");
        _DEVICE_COUNTRYS.put(0x05, "奥地利");
        _DEVICE_COUNTRYS.put(0x06, "澳大利亚");
        _DEVICE_COUNTRYS.put(0x07, "捷克");
        _DEVICE_COUNTRYS.put(0x08, "比利时");
        _DEVICE_COUNTRYS.put(0x09, "丹麦");
        _DEVICE_COUNTRYS.put(0x0A, "希腊(陆地)");
        _DEVICE_COUNTRYS.put(0x0B, "希腊(岛屿)");
        _DEVICE_COUNTRYS.put(0x0C, "荷兰");
        _DEVICE_COUNTRYS.put(0x0D, "葡萄牙");
        _DEVICE_COUNTRYS.put(0x0E, "中国");
        _DEVICE_COUNTRYS.put(0x0F, "瑞典");
        _DEVICE_COUNTRYS.put(0x10, "其他国家50Hz");
        _DEVICE_COUNTRYS.put(0x11, "罗马尼亚");
        _DEVICE_COUNTRYS.put(0x12, "泰国");
        _DEVICE_COUNTRYS.put(0x14, "澳大利亚西部");
        _DEVICE_COUNTRYS.put(0x19, "福拉尔贝格州（奥地利）");
        _DEVICE_COUNTRYS.put(0x3C, "加拿大");
        _DEVICE_COUNTRYS.put(0x3D, "美国");
        _DEVICE_COUNTRYS.put(0x3E, "其他国家60Hz");
        _DEVICE_COUNTRYS.put(0x3F, "韩国");
        _DEVICE_COUNTRYS.put(0x48, "卢森堡");
    }

    @Override
    public void initData(Context context) {
        // The device panel is built before the version panel, and both calls store the same
        // context in mContext.
        initDeviceData(context);
        initVersionData(context);
    }

    private void initVersionData(Context context) {
        this.mContext = context;
        mVersionTitleList = new ArrayList<>(3);
        // The number of titles depends on the resource array, not on the three value slots made
        // below.
        String[] temp = mContext.getResources().getStringArray(R.array.version_hornet_titles);
        for (int i = 0; i < temp.length; i++) {
            mVersionTitleList.add(temp[i]);
        }
        // Three empty placeholders are needed because the decode callbacks replace slots 0 to 2
        // with set(), which throws IndexOutOfBoundsException on a shorter list. Until a reply
        // arrives, each row shows an empty value.
        mVersionValueList = new ArrayList<>(3);
        mVersionValueList.add("");
        mVersionValueList.add("");
        mVersionValueList.add("");
        Log.d("6666666666=====", mVersionValueList.size() + "");

        // The callbacks later write into mVersionValueList and then call notifyDataSetChanged on
        // this adapter to redraw the rows.
        mVersionAdapter = new RealTimeDataAdapter(context, mVersionValueList, mVersionTitleList);

    }

    private void initDeviceData(Context context) {
        this.mContext = context;
        mDeviceTitleList = new ArrayList<>(3);
        String[] temp = mContext.getResources().getStringArray(R.array.deviceinfo_hornet_titles);
        for (int i = 0; i < temp.length; i++) {
            mDeviceTitleList.add(temp[i]);
        }
        // Same three-slot rule as the version list: slots 0 to 2 are filled by decode_2_to_17,
        // decode_50_to_65 and decode_76_to_85.
        mDeviceValueList = new ArrayList<>(3);
        mDeviceValueList.add("");
        mDeviceValueList.add("");
        mDeviceValueList.add("");

        mDeviceAdapter = new RealTimeDataAdapter(context, mDeviceValueList, mDeviceTitleList);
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

        // Each add() queues one read with the same first argument 0x04, a start number, a count
        // and the callback for the reply. For example, 0x32 = 50 with count 0x10 = 16 covers 50 to
        // 65, matching the callback's name. The callbacks write into the lists built by initData,
        // so initData has to run first.
        SolarTask task = new SolarTask(context, null, null);
        // The ranges 2–17, 50–65 and 76–85 feed device slots 0, 1 and 2. The ranges 18–33, 34–49
        // and 86–95 (0x56 = 86 plus 10) feed version slots 0, 1 and 2.
        task.add(0x04, 0x02, 0x10, decode_2_to_17)
                .add(0x04, 0x32, 0x10, decode_50_to_65)
                .add(0x04, 0x4C, 0x0A, decode_76_to_85)
                .add(0x04, 0x12, 0x10, decode_18_to_33)
                .add(0x04, 0x22, 0x10, decode_34_to_49)
                .add(0x04, 0x56, 0x0A, decode_86_to_95)
                .execute();

    }

    /**
     * Fills device slot 0 from the reply.
     */
    private SolarTask.OnDataCallback decode_2_to_17 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] bytes) {
            try {
                // the text ends at the first zero byte
                int i = bytes.length;
                // The string ends at the first zero byte. If there is none, i stays at
                // bytes.length and the whole array is used. For example, bytes 'A','B',0,'C' give
                // "AB".
                for (int j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0) {
                        i = j;
                        break;
                    }
                }

                // trim() strips leading and trailing spaces and control characters. A reply whose
                // first byte is zero leaves nothing to decode, so the slot is set to an empty
                // string.
                String decode = new String(bytes, 0, i, "ASCII").trim();
                Log.d(TAG, "生产商：" + decode);
                mDeviceValueList.set(0, decode);
                mDeviceAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "生产商转换错误");

            }

        }
    };

    /**
     * Same decoding as decode_2_to_17, but the result goes to device slot 1.
     */
    private SolarTask.OnDataCallback decode_50_to_65 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] bytes) {

            try {
                int i = bytes.length;
                for (int j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0) {
                        i = j;
                        break;
                    }
                }

                String decode = new String(bytes, 0, i, "ASCII").trim();
                Log.d(TAG, "序列号：" + decode);
                mDeviceValueList.set(1, decode);
                mDeviceAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "序列号转换错误");

            }

        }
    };

    /**
     * Same decoding, with the result going to device slot 2.
     */
    private SolarTask.OnDataCallback decode_76_to_85 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] bytes) {
            try {
                int i = bytes.length;
                for (int j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0) {
                        i = j;
                        break;
                    }
                }
                String decode = new String(bytes, 0, i, "ASCII").trim();
                Log.d(TAG, "协议号：" + decode);
                if (decode == null) {
                    decode = "N/A";
                }
                mDeviceValueList.set(2, decode);
                mDeviceAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "协议号转换错误");
            }
        }
    };


    /**
     * Same decoding, with the result going to version slot 0.
     */
    private SolarTask.OnDataCallback decode_18_to_33 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] bytes) {

            try {
                int i = bytes.length;
                for (int j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0) {
                        i = j;
                        break;
                    }
                }

                String decode = new String(bytes, 0, i, "ASCII").trim();
                Log.d(TAG, "机型：" + decode);
                if (decode == null) {
                    decode = "N/A";
                }
                mVersionValueList.set(0, decode);
                mVersionAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "软件版本转换错误");

            }

        }
    };

    /**
     * Same decoding, with the result going to version slot 1.
     */
    private SolarTask.OnDataCallback decode_34_to_49 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] bytes) {

            try {
                int i = bytes.length;
                for (int j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0) {
                        i = j;
                        break;
                    }
                }

                String decode = new String(bytes, 0, i, "ASCII").trim();
                Log.d(TAG, "软件版本：" + decode);
                mVersionValueList.set(1, decode);
                mVersionAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "软件版本转换错误");

            }

        }
    };

    /**
     * Same decoding, with the result going to version slot 2, the last of the six reads queued by
     * refreshData.
     */
    private SolarTask.OnDataCallback decode_86_to_95 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] bytes) {
            try {
                int i = bytes.length;
                for (int j = 0; j < bytes.length; j++) {
                    if (bytes[j] == 0) {
                        i = j;
                        break;
                    }
                }
                String decode = new String(bytes, 0, i, "ASCII").trim();
                Log.d(TAG, "协议版本：" + decode);

                mVersionValueList.set(2, decode);
                mVersionAdapter.notifyDataSetChanged();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "协议版本转换错误");

            }
        }
    };



}
