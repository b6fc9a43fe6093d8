/*
 * Supplies the device screen's pages and builds a main overview fragment whose tiles read live
 * values from the device's fSignal04 entries. Each tile has a refresh callback that reads the
 * signal's current val string, converts it with ParseDataUtil, and sets the value and unit. Once a
 * number reaches 1000, it is divided by 1000, shown with two decimals and moved to a larger unit.
 */
package com.lanmevia.solarassist.device.device.bee.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.bee.fragment.BeeOverViewFragment;
import com.lanmevia.solarassist.device.device.bee.fragment.BeeRealTimeFragment;
import com.lanmevia.solarassist.device.device.bee.fragment.BeeSettingFragment;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BeeFragmentListCreater extends FragmentListCreater {

    public BeeFragmentListCreater() {
    }

    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context mContext) {
        // The order of this list sets the page order: overview, then real-time data, then
        // settings.
        final List<Fragment> result = new ArrayList<>();
        createOverViewFragment(device, mContext);
        result.add(new BeeOverViewFragment());
        result.add(new BeeRealTimeFragment());
        result.add(new BeeSettingFragment());
        return result;
    }

    /**
     * Tiles A and B show signals 0x112 and 0x113 under their own names. Tiles C and D take titles
     * from string resources and derive their values from signal 0x113. The main tile takes its
     * name and unit from 0x11f. Values are read when each refresh method runs, not when the
     * fragment is built.
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context mContext) {

        FragmentDeviceMainOverview fragmentDeviceMainOverview = new FragmentDeviceMainOverview.Builder().setSignalA(device.fSignal04.get(0x112).name, device.fSignal04.get(0x112).unit, R.drawable.ico_view_power).setSignalB(device.fSignal04.get(0x113).name, device.fSignal04.get(0x113).unit, R.drawable.ico_view_charts).setSignalC(mContext.getResources().getString(R.string.fragment_main_co2), "", R.drawable.ico_view_leaf).setSignalD(mContext.getResources().getString(R.string.fragment_main_so2), "", R.drawable.ico_view_leaf).setSignalMain(device.fSignal04.get(0x11f).name, device.fSignal04.get(0x11f).unit).setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
            @Override
            public void refreshMain(TextView vValue, TextView vUnit) {
                String statusVal = device.fSignal04.get(0x11f).val;
                // A status of null, empty or "N/A" clears the unit view; any other status is shown
                // in parentheses.
                if (statusVal == null || statusVal.equals("") || statusVal.equals("N/A")) {
                    vUnit.setText("");
                } else {
                    statusVal = "(" + statusVal + ")";
                    vUnit.setText(statusVal);
                }

                String dataName = device.fSignal04.get(0x10C).name;
                String dataVal = device.fSignal04.get(0x10C).val;
                String dataUnit = device.fSignal04.get(0x10C).unit;
                String overViewStatus = mContext.getResources().getString(R.string.overview_main_signal);
                // The resource string is a format pattern that takes the name, value and unit of
                // signal 0x10C, in that order.
                vValue.setText(String.format(Locale.CHINA, overViewStatus, dataName, dataVal, dataUnit));
            }

            @Override
            public void refreshA(TextView vValue, TextView vUnit) {
                String dataVal = device.fSignal04.get(0x112).val;
                double value = ParseDataUtil.convertDouble(dataVal);
                // For example, "2500" becomes 2.5 and shows as "2.50" with the mwh unit. A value
                // of "850" keeps its original text and the signal's own unit.
                if (value >= 1000) {
                    value = value / 1000;
                    dataVal = String.format(Locale.CHINA, "%.2f", value);
                    vUnit.setText(R.string.mwh);
                } else {
                    vUnit.setText(device.fSignal04.get(0x112).unit);
                }
                vValue.setText(dataVal);
            }

            @Override
            public void refreshB(TextView vValue, TextView vUnit) {
                String dataVal = device.fSignal04.get(0x113).val;
                double value = ParseDataUtil.convertDouble(dataVal);
                if (value >= 1000) {
                    value = value / 1000;
                    dataVal = String.format(Locale.CHINA, "%.2f", value);
                    vUnit.setText(R.string.mwh);
                } else {
                    // Below the threshold this tile uses the kwh resource rather than the signal's
                    // unit, unlike tile A.
                    vUnit.setText(R.string.kwh);
                }
                vValue.setText(dataVal);
            }

            @Override
            public void refreshC(TextView vValue, TextView vUnit) {
                double value = ParseDataUtil.convertDouble(device.fSignal04.get(0x113).val);
                // Scales the value by 0.997 and always formats it with two decimals. For example,
                // 2000 becomes 1994.0 and shows as "1.99" t, while 500 shows as "498.50" kg.
                value = value * 0.997;
                String dataVal;
                if (value >= 1000) {
                    value = value / 1000;
                    dataVal = String.format(Locale.CHINA, "%.2f", value);
                    vUnit.setText("t");
                } else {
                    dataVal = String.format(Locale.CHINA, "%.2f", value);
                    vUnit.setText(R.string.kg);
                }

                vValue.setText(dataVal);
            }

            @Override
            public void refreshD(TextView vValue, TextView vUnit) {
                double value = ParseDataUtil.convertDouble(device.fSignal04.get(0x113).val);
                // Scales the value by 0.03. For example, 500 shows as "15.00" kg, while 40000
                // gives 1200, which shows as "1.20" t.
                value = value * 0.03;
                String dataVal;
                if (value >= 1000) {
                    value = value / 1000;
                    dataVal = String.format(Locale.CHINA, "%.2f", value);
                    vUnit.setText("t");
                } else {
                    dataVal = String.format(Locale.CHINA, "%.2f", value);
                    vUnit.setText(R.string.kg);
                }

                vValue.setText(dataVal);
            }
        }).create();
        return fragmentDeviceMainOverview;

    }
}
