/*
 * Fills the device and version tables for one inverter family. Initialization builds index-aligned
 * title and value lists and wraps them in an adapter, and refreshData queues two reads whose
 * callbacks rewrite those lists in place and notify the adapters. The first callback rebuilds the
 * device rows from the model and serial bytes, then appends a fixed block chosen by the model
 * code. The second callback replaces the version values with five formatted numbers. initData must
 * run before refreshData, since both callbacks use the context and lists it sets up.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater;

import android.content.Context;
import android.support.annotation.ArrayRes;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA20_40KDeviceInfor extends DeviceInfor {

    /**
     * Kept so the read callbacks and fillArray can load string arrays; null until initData runs.
     */
    private Context mContext;
    private List<String> mDeviceTitleList;

    @Override
    public void initData(Context context) {
        // 设备信息
        initDeviceData(context);
        // 版本信息
        initVersionData(context, R.array.version_ea20_40ktlsi);
    }

    private void initDeviceData(Context context) {
        mContext = context;
        this.mDeviceTitleList = new ArrayList<>();
        // mDeviceValueList and the adapters are inherited fields; each title gets an empty value
        // so both lists keep the same length.
        this.mDeviceValueList = new ArrayList<>();
        // rows for the model and serial, so the list is measured with them before the read fills them
        for (String title : context.getResources().getStringArray(R.array.device_ea20_40ktlsi)) {
            mDeviceTitleList.add(title);
            mDeviceValueList.add("");
        }
        // The callbacks clear and refill these same list objects rather than replacing them, then
        // call notifyDataSetChanged on this adapter.
        this.mDeviceAdapter = new RealTimeDataAdapter(
                context, mDeviceValueList, mDeviceTitleList);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return this.mDeviceAdapter;
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return this.mVersionAdapter;
    }

    @Override
    public void refreshData(Context context) {
        // 任务分发
        SolarTask task = new SolarTask(context, null, null);
        // Queues one request starting at 313 with a count of 25 and one at 32796 with 5, each
        // bound to its decoder below; nothing is sent until execute.
        task.add(3, 313, 25, decodeEAPV_313_to_363)
                .add(4, 32796, 5, decodeEAPV_32796_to_32800)
                .execute();
    }

    /**
     * Appends pairs from two parallel string arrays; the value array needs at least as many
     * entries as the title array, or values[i] throws.
     */
    private void fillArray(
            @ArrayRes int titleArray, @ArrayRes int contentArray) {
        // 标题
        String[] titles = mContext.getResources()
                .getStringArray(titleArray);
        String[] values = mContext.getResources()
                .getStringArray(contentArray);
        for (int i = 0, l = titles.length; i < l; i++) {
            mDeviceTitleList.add(titles[i]);
            mDeviceValueList.add(values[i]);
        }
    }

    // region 数据解析回调

    /*
        寄存器地址：313起，共25个
    */
    private SolarTask.OnDataCallback decodeEAPV_313_to_363 =
            new SolarTask.OnDataCallback() {
                @Override
                public void onDataRecieve(byte[] data) {
                    // The placeholder rows from initDeviceData are dropped and replaced by the
                    // model row, the serial row and any model-specific block.
                    mDeviceValueList.clear();
                    mDeviceTitleList.clear();
                    // 标题
                    String[] titles = mContext.getResources()
                            .getStringArray(R.array.device_ea20_40ktlsi);
                    mDeviceTitleList.add(titles[0]);
                    int a0 = SolarByteHelper.getIntFromByte(data[0]);
                    int a1 = SolarByteHelper.getIntFromByte(data[1]);
                    int a2 = SolarByteHelper.getIntFromByte(data[2]);
                    int a3 = SolarByteHelper.getIntFromByte(data[3]);
                    // The first four bytes each go through IntChangeASC, then getUTF16String(data,
                    // 4, 16) is appended.
                    String modeId = ParseDataUtil.IntChangeASC(a0)
                            + ParseDataUtil.IntChangeASC(a1)
                            + ParseDataUtil.IntChangeASC(a2)
                            + ParseDataUtil.IntChangeASC(a3);
                    modeId += ParseDataUtil.getUTF16String(data, 4, 16);
                    mDeviceValueList.add(modeId);
                    mDeviceTitleList.add(titles[1]);
                    String no = ParseDataUtil.getUTF16String(data, 20, 30);
                    mDeviceValueList.add(no);
                    // 设备型号
                    String type = ParseDataUtil.getUTF16String(data, 4, 6);
                    // Only the codes 030, 033, 035 and 040 add fixed rows; any other code leaves
                    // just the two rows above.
                    switch (type) {
                        case "030":
                            fillArray(R.array.name_EA30KTLSI, R.array.value_EA30KTLSI);
                            break;
                        case "033":
                            fillArray(R.array.name_EA33KTLSI, R.array.value_EA33KTLSI);
                            break;
                        case "035":
                            fillArray(R.array.name_EA35KTLSI, R.array.value_EA35KTLSI);
                            break;
                        case "040":
                            fillArray(R.array.name_EA40KTLSI, R.array.value_EA40KTLSI);
                            break;
                    }
                    mDeviceAdapter.notifyDataSetChanged();
                }
            };
    /*
        寄存器地址：32796-32800
    */
    private SolarTask.OnDataCallback decodeEAPV_32796_to_32800 =
            new SolarTask.OnDataCallback() {
                @Override
                public void onDataRecieve(byte[] data) {
                    // Five values are read at byte offsets 0, 2, 4, 6 and 8, so data needs at
                    // least ten bytes.
                    int dspVersion0 = SolarByteHelper.getIntFromByte2Big(data, 0);
                    int dspVersion1 = SolarByteHelper.getIntFromByte2Big(data, 2);
                    int dspVersion2 = SolarByteHelper.getIntFromByte2Big(data, 4);
                    int dspVersion3 = SolarByteHelper.getIntFromByte2Big(data, 6);
                    int dspVersion4 = SolarByteHelper.getIntFromByte2Big(data, 8);

                    // Only the values are cleared, so the five entries must line up with the
                    // version titles by position. V%03d pads to three digits: 7 becomes V007, and
                    // 1234 stays V1234.
                    mVersionValueList.clear();
                    mVersionValueList.add(String.format(Locale.CHINA, "V%03d", dspVersion0));
                    mVersionValueList.add(String.format(Locale.CHINA, "V%03d", dspVersion1));
                    mVersionValueList.add(String.format(Locale.CHINA, "V%03d", dspVersion2));
                    mVersionValueList.add(String.format(Locale.CHINA, "V%03d", dspVersion3));
                    mVersionValueList.add(String.format(Locale.CHINA, "V%03d", dspVersion4));
                    mVersionAdapter.notifyDataSetChanged();
                }
            };


// endregion
}
