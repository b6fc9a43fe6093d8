/*
 * Supplies the three pages shown for this inverter family: an overview built from the device's
 * fSignal04 list, then the realtime and setting fragments. The overview's labels and icons are
 * fixed when it is built. Its refresh callbacks read the same fSignal04 entries again on each
 * call, so the text shows whatever the device holds at that moment. Signals C and D are not read
 * from the device; they are derived from entry 40 by fixed factors.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment.EA20_40KRealtimeFragment;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment.EA20_40KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA20_40KFragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context context) {
        // Callers receive the pages in this order: overview, realtime, settings.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(createOverViewFragment(device, context));
        fragmentList.add(new EA20_40KRealtimeFragment());
        fragmentList.add(new EA20_40KSettingFragment());
        return fragmentList;
    }

    private FragmentDeviceMainOverview createOverViewFragment(SolarDevice device, Context context) {
        // Entries 39, 40 and 42 give the labels and units for A, B and the main value. C and D
        // pass the literal ea20_40ktlsi where the others pass a unit.
        FragmentDeviceMainOverview.Builder builder = new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(39).name,
                        device.fSignal04.get(39).unit,
                        R.drawable.ico_view_power) // A
                .setSignalB(device.fSignal04.get(40).name,
                        device.fSignal04.get(40).unit,
                        R.drawable.ico_view_charts) // B
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2),
                        "ea20_40ktlsi",
                        R.drawable.ico_view_leaf) // C
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2),
                        "ea20_40ktlsi",
                        R.drawable.ico_view_leaf) // D
                .setSignalMain(device.fSignal04.get(42).name,
                        device.fSignal04.get(42).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView tvMain, TextView tvMainUnit) {
                        String name = device.fSignal04.get(42).name;
                        String val = device.fSignal04.get(42).val;
                        String unit = device.fSignal04.get(42).unit;
                        // Name, value and unit of entry 42 fill the overview_main_signal format;
                        // entry 49's value is shown beneath it in parentheses.
                        tvMain.setText(String.format(Locale.CHINA, context.getResources()
                                .getString(R.string.overview_main_signal), name, val, unit));
                        tvMainUnit.setText("(" + device.fSignal04.get(49).val + ")");
                    }

                    @Override
                    public void refreshA(TextView tvA, TextView tvAUnit) {
                        String data = device.fSignal04.get(39).val;
                        double total = ParseDataUtil.convertDouble(data);
                        // Example: 1520 shows as 1.52 with the MWh unit, while 980.5 is shown
                        // unchanged with entry 39's own unit.
                        if (total >= 1000) {    // 大于等于1000时使用单位 MWh
                            data = String.format(Locale.CHINA, "%.2f", total / 1000);
                            tvAUnit.setText(R.string.mwh);
                        } else {
                            tvAUnit.setText(device.fSignal04.get(39).unit);
                        }
                        tvA.setText(data);
                    }

                    @Override
                    public void refreshB(TextView tvB, TextView tvBUnit) {
                        String todayEnergy = device.fSignal04.get(40).val;
                        double total = ParseDataUtil.convertDouble(todayEnergy);
                        if (total >= 1000) {    // 大于等于1000时使用单位 MWh
                            todayEnergy = String.format(Locale.CHINA, "%.2f", total / 1000);
                            tvBUnit.setText(R.string.mwh);
                        } else {
                            // Below 1000 the unit is always the kWh string, unlike refreshA, which
                            // uses the signal's own unit.
                            tvBUnit.setText(R.string.kwh);
                        }
                        tvB.setText(todayEnergy);
                    }

                    @Override
                    public void refreshC(TextView tvC, TextView tvCUnit) {
                        //发电量 * 0.997 作为二氧化碳的量
                        String total = device.fSignal04.get(40).val;
                        double co2 = ParseDataUtil.convertDouble(total);
                        // Uses entry 40, the same source as refreshB. Example: 2000 gives 1994,
                        // which crosses 1000 and shows 1.99 t; 500 gives 498.50 kg.
                        co2 = co2 * 0.997;
                        if (co2 >= 1000) {    //单位换算成吨 T
                            co2 = co2 / 1000;
                            tvCUnit.setText("t");
                        } else {
                            tvCUnit.setText(R.string.kg);
                        }
                        tvC.setText(String.format(Locale.CHINA, "%.2f", co2));
                    }

                    @Override
                    public void refreshD(TextView tvD, TextView tvDUnit) {
                        String total = device.fSignal04.get(40).val;
                        double so2 = ParseDataUtil.convertDouble(total);
                        // Example: 2000 gives 60.00 kg. The tonne branch needs entry 40 above
                        // about 33333, so 40000 gives 1200 and shows 1.20 t.
                        so2 = so2 * 0.03;
                        if (so2 >= 1000) {    //单位换算成吨 T
                            so2 = so2 / 1000;
                            tvDUnit.setText("t");
                        } else {
                            tvDUnit.setText(R.string.kg);
                        }
                        tvD.setText(String.format(Locale.CHINA, "%.2f", so2));
                    }
                });

        return builder.create();
    }
}
