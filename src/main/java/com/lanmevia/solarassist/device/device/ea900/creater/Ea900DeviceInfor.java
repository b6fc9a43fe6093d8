/*
 * Reads identity and version data from an EA900 device and fills the two value lists behind the
 * device and version adapters inherited from DeviceInfor. initData loads the row labels from
 * resource arrays. refreshData sends one SolarTask read. The callback decodes the reply bytes at
 * fixed offsets, clears and refills both lists in row order, and then notifies both adapters.
 */
package com.lanmevia.solarassist.device.device.ea900.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class Ea900DeviceInfor extends DeviceInfor {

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
        // Requests one block of 48 starting at 32772, which covers 32772 through 32819 as the
        // callback's name says; the reply bytes arrive in that callback.
        new SolarTask(context, null, null)
                .add(4, 32772, 48, decodeEA900_32772_to_32819)
                .execute();
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    /**
     * The reply is read as follows: bytes 0-15, 16-31 and 32-47 are three pair-swapped text
     * fields, 48-49 is a big-endian number, 50-65 is another block whose first two bytes are also
     * read as a number, and 66-93 is a 28-byte text field, so data must hold at least 94 bytes.
     */
    private SolarTask.OnDataCallback decodeEA900_32772_to_32819 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Both lists are cleared first so that a repeated refresh replaces rows instead of
            // appending them; the adds below set the row order, three per list.
            mVersionValueList.clear();
            mDeviceValueList.clear();

            int j = 0;

            String mSerialNumber = decodeAsciiEightByte(data, j);
            mDeviceValueList.add(mSerialNumber);

            String mDeviceModel = decodeAsciiEightByte(data, j + 16);
            mDeviceValueList.add(mDeviceModel);

            String mDeviceFactory = decodeAsciiEightByte(data, j + 16 + 16);
            mDeviceValueList.add(mDeviceFactory);

            // Scales the two-byte big-endian value by 0.01, so 123 becomes "V1.23"; Locale.CHINA
            // keeps '.' as the decimal separator.
            String mSoftwareBootVersionNumber = String.format(Locale.CHINA, "V%.2f",
                    0.01f * SolarByteHelper.getIntFromByte2Big(data, j + 16 + 16 + 16));
            mVersionValueList.add(mSoftwareBootVersionNumber);
            String mSoftwareBootRelease = decodeAsciiEightByte(data, j + 16 + 16 + 16 + 2);
            // Reads the first two bytes of the 50-65 block as a number and formats it the same way
            // as the boot version.
            String mSoftwareBootVersionNumber006 = String.format(Locale.CHINA, "V%.2f",
                    0.01f * SolarByteHelper.getIntFromByte2Big(data, j + 16 + 16 + 16 + 2));
            mVersionValueList.add(mSoftwareBootVersionNumber006);

            String mSoftwareAppVersionNumber = decodeAsciiEightByte28(data, j + 16 + 16 + 16 + 2 + 16);
            mVersionValueList.add(mSoftwareAppVersionNumber);

            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Turns 16 bytes starting at shift into text, swapping each byte pair: the even-index byte is
     * held and written after the odd-index byte that follows it, so the bytes 'B','A' give "AB".
     * Pairing follows the absolute index, and every call here passes an even shift.
     */
    private String decodeAsciiEightByte(byte[] data, int shift) {

        String s = "";
        String sFirst = "";
        String sSecond;
        int iSign;
        int iForTime = shift + 16;
        for (int i = shift; i < iForTime; i++) {
            iSign = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                sFirst += ParseDataUtil.IntChangeASC(iSign);
            } else {
                sSecond = ParseDataUtil.IntChangeASC(iSign);
                s += (sSecond + sFirst);
                sFirst = "";
            }
        }
        return s;
    }

    /**
     * Uses the same pair-swapping decode as decodeAsciiEightByte but over 28 bytes, so it reads up
     * to shift + 27.
     */
    private String decodeAsciiEightByte28(byte[] data, int shift) {

        String s = "";
        String sFirst = "";
        String sSecond;
        int iSign;
        int iForTime = shift + 28;
        for (int i = shift; i < iForTime; i++) {
            iSign = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                sFirst += ParseDataUtil.IntChangeASC(iSign);
            } else {
                sSecond = ParseDataUtil.IntChangeASC(iSign);
                s += (sSecond + sFirst);
                sFirst = "";
            }
        }
        return s;
    }

}
