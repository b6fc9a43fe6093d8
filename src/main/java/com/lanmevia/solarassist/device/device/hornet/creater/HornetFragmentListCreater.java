/*
 * Builds the page list for this device family and describes its overview panel. getFragmentList
 * returns three fragments in fixed order: overview, real-time and settings. createOverViewFragment
 * configures a FragmentDeviceMainOverview builder with labels and units from the device's
 * fSignal04 entries 393, 394 and 512, plus two resource labels. It also supplies refresh callbacks
 * that read current signal values, scale them and write value and unit text into the given
 * TextViews.
 */
package com.lanmevia.solarassist.device.device.hornet.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.hornet.fragment.HornetOverViewFragment;
import com.lanmevia.solarassist.device.device.hornet.fragment.HornetRealTimeFragment;
import com.lanmevia.solarassist.device.device.hornet.fragment.HornetSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


public class HornetFragmentListCreater extends FragmentListCreater {
    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context context) {

        List<Fragment> fragmentlist =new ArrayList<>();
        createOverViewFragment(device, context);
        fragmentlist.add(new HornetOverViewFragment());
        fragmentlist.add(new HornetRealTimeFragment());
        fragmentlist.add(new HornetSettingFragment());
        return fragmentlist;
    }

    /**
     * Entries 387, 393, 394 and 512 of fSignal04 are read here. Entry 394 feeds panels B, C and D,
     * and C and D derive their figures from it by fixed factors.
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context){

        return new FragmentDeviceMainOverview.Builder().setSignalA(
                device.fSignal04.get(393).name,
                device.fSignal04.get(393).unit,
                R.drawable.ico_view_power
        ).setSignalB(
                device.fSignal04.get(394).name,
                device.fSignal04.get(394).unit,
                R.drawable.ico_view_charts
        ).setSignalC(
                context.getResources().getString(R.string.fragment_main_co2),
                "",
                R.drawable.ico_view_leaf
        ).setSignalD(
                context.getResources().getString(R.string.fragment_main_so2),
                "",
                R.drawable.ico_view_leaf
        ).setSignalMain(
                device.fSignal04.get(512).name,
                device.fSignal04.get(512).unit
        ).setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {

            @Override
            public void refreshMain(TextView mainVal, TextView mainUnit) {

                String f02_04 = device.fSignal04.get(512).val;
                // The unit line is cleared for null, empty or "N/A". Any other value is shown in
                // parentheses, so "3" becomes "(3)".
                if (null == f02_04 || f02_04.equals("") || f02_04.equals("N/A")) {
                    mainUnit.setText("");
                } else {
                    mainUnit.setText("(" + f02_04 + ")");
                }

                String name = device.fSignal04.get(387).name;
                String val = device.fSignal04.get(387).val;
                String unit = device.fSignal04.get(387).unit;
                // The resource string is used as a format pattern taking name, value and unit of
                // entry 387, in that order.
                String string = context.getResources().getString(R.string.overview_main_signal);
                mainVal.setText(String.format(Locale.CHINA, string, name, val, unit));
            }

            @Override
            public void refreshA(TextView valTxt, TextView unitTxt) {

                String valA = device.fSignal04.get(393).val;
                double valDoubleA = ParseDataUtil.convertDouble(valA);
                // Values of 1000 or more are shown in thousands with two decimals, so 2500 becomes
                // "2.50" with the mwh unit. Locale.CHINA keeps '.' as the decimal separator.
                if (valDoubleA >= 1000) {
                    valA = String.format(Locale.CHINA, "%.2f", valDoubleA / 1000);
                    unitTxt.setText(R.string.mwh);
                } else {
                    // Below 1000, the raw value text is kept unformatted, next to the signal's own
                    // unit.
                    unitTxt.setText(device.fSignal04.get(393).unit);
                }

                valTxt.setText(valA);
            }

            @Override
            public void refreshB(TextView valTxt, TextView unitTxt) {
                String valB = device.fSignal04.get(394).val;
                double valDoubleB = ParseDataUtil.convertDouble(valB);
                if (valDoubleB >= 1000) {
                    valB = String.format(Locale.CHINA, "%.2f", valDoubleB / 1000);
                    unitTxt.setText(R.string.mwh);
                } else {
                    // Below 1000, the kwh resource is shown whatever unit entry 394 carries.
                    unitTxt.setText(R.string.kwh);
                }
                valTxt.setText(valB);
            }

            @Override
            public void refreshC(TextView valTxt, TextView unitTxt) {

                // The threshold is checked after scaling. 2000 × 0.997 = 1994, shown as "1.99" t,
                // while 500 gives "498.50" kg.
                double valDoubleC = ParseDataUtil.convertDouble(device.fSignal04.get(394).val) * 0.997;
                if (valDoubleC >= 1000) {
                    valDoubleC /= 1000;
                    unitTxt.setText("t");
                } else {
                    unitTxt.setText(R.string.kg);
                }

                valTxt.setText(String.format(Locale.CHINA, "%.2f", valDoubleC));
            }

            @Override
            public void refreshD(TextView valTxt, TextView unitTxt) {

                // With factor 0.03, 2000 gives "60.00" kg. Tonnes appear only once entry 394
                // reaches about 33334, since 1000 / 0.03 ≈ 33333.3.
                double valDoubleC = ParseDataUtil.convertDouble(device.fSignal04.get(394).val) * 0.03;
                if (valDoubleC >= 1000) {
                    valDoubleC /= 1000;
                    unitTxt.setText("t");
                } else {
                    unitTxt.setText(R.string.kg);
                }

                valTxt.setText(String.format(Locale.CHINA, "%.2f", valDoubleC));
            }
        }).create();
    }
}
