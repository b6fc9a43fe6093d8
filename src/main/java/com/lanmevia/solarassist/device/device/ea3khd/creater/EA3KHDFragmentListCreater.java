/*
 * Builds this device's three pages in order: an overview, a real-time page and a settings page.
 * The overview is configured through a builder with four signal tiles and a main signal. Its
 * refresh callbacks read solarDevice.fSignal04 by fixed index (18 for the main signal, 20 for tile
 * A and 22 for tiles B to D). The state text comes from the first set flag among the fSignal02
 * entries scanned. Tiles C and D are derived from the total energy in entry 22.
 */
package com.lanmevia.solarassist.device.device.ea3khd.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea3khd.fragment.EA3KHDRealTimeFragment;
import com.lanmevia.solarassist.device.device.ea3khd.fragment.EA3KHDSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * EA3KHD--创建页面
 */

public class EA3KHDFragmentListCreater extends FragmentListCreater {

    /**
     * 创建EA3KHD页面fragment集合
     *
     * @param solarDevice 设备对象
     * @param context     上下文
     * @return fragment集合
     */
    @Override
    public List<Fragment> getFragmentList(final SolarDevice solarDevice, final Context context) {
        // The insertion order here is the page order.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(createOverViewFragment(solarDevice, context));
        fragments.add(new EA3KHDRealTimeFragment());
        fragments.add(new EA3KHDSettingFragment());
        return fragments;
    }

    /**
     * 构造概览界面
     *
     * @param solarDevice 设备
     * @param context     上下文
     * @return overview fragment
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice solarDevice, final Context context) {
        // Tile units come from fSignal04 entries 16 and 17 at build time, although the refresh
        // callbacks read values from entries 20 and 22; tiles C and D pass "ea3khd" as their unit,
        // and refreshC and refreshD then set the units themselves.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(context.getString(R.string.today_energy),
                        solarDevice.fSignal04.get(16).unit, R.drawable.ico_view_power)
                .setSignalB(context.getString(R.string.total_energy),
                        solarDevice.fSignal04.get(17).unit, R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2),
                        "ea3khd", R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2),
                        "ea3khd", R.drawable.ico_view_leaf)
                .setSignalMain(getSystemState(solarDevice), "")
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView tvSignalMain, TextView tvState) {
                        // Name, value and unit of entry 18 are filled into the
                        // overview_main_signal format string.
                        String mainName = solarDevice.fSignal04.get(18).name;
                        String mainValue = solarDevice.fSignal04.get(18).val;
                        String mainUnit = solarDevice.fSignal04.get(18).unit;
                        tvSignalMain.setText(String.format(Locale.CHINA,
                                context.getResources().getString(R.string.overview_main_signal), mainName, mainValue, mainUnit));
                        tvState.setText("(" + getSystemState(solarDevice) + ")");
                    }

                    @Override
                    public void refreshA(TextView btnValue, TextView btnUnit) {
                        String currentPower = solarDevice.fSignal04.get(20).val;
                        double kWh = ParseDataUtil.convertDouble(currentPower);
                        // Values of 1000 or more are divided by 1000 and shown in MWh with two
                        // decimals, so "2500" becomes "2.50" MWh; smaller values keep the raw
                        // string and use kWh.
                        if (kWh >= 1000) {
                            currentPower = String.format(Locale.CHINA, "%.2f", kWh / 1000);
                            btnUnit.setText(R.string.mwh);
                        } else {
                            btnUnit.setText(R.string.kwh);
                        }
                        btnValue.setText(currentPower);
                    }

                    @Override
                    public void refreshB(TextView btnValue, TextView btnUnit) {
                        String sumPower = solarDevice.fSignal04.get(22).val;
                        double kWh = ParseDataUtil.convertDouble(sumPower);
                        if (kWh >= 1000) {
                            sumPower = String.format(Locale.CHINA, "%.2f", kWh / 1000);
                            btnUnit.setText(R.string.mwh);
                        } else {
                            btnUnit.setText(R.string.kwh);
                        }
                        btnValue.setText(sumPower);
                    }

                    @Override
                    public void refreshC(TextView btnValue, TextView btnUnit) {
                        double sumPower = ParseDataUtil.convertDouble(solarDevice.fSignal04.get(22).val);
                        // Factor of 0.997 per unit of total energy: a total of 2000 gives 1994,
                        // which is shown as "1.99" t.
                        double c = sumPower * 0.997d;
                        if (c >= 1000) {
                            c = c / 1000;
                            btnUnit.setText("t");
                        } else {
                            btnUnit.setText(R.string.kg);
                        }
                        btnValue.setText(String.format(Locale.CHINA, "%.2f", c));
                    }

                    @Override
                    public void refreshD(TextView btnValue, TextView btnUnit) {
                        double sumPower = ParseDataUtil.convertDouble(solarDevice.fSignal04.get(22).val);
                        // Factor of 0.03 per unit of total energy: a total of 2000 gives 60, shown
                        // as "60.00" kg.
                        double d = sumPower * 0.03;
                        if (d >= 1000) {
                            d = d / 1000;
                            btnUnit.setText("t");
                        } else {
                            btnUnit.setText(R.string.kg);
                        }
                        btnValue.setText(String.format(Locale.CHINA, "%.2f", d));
                    }
                })
                .create();
    }

    /**
     * 获取系统状态
     */
    private String getSystemState(SolarDevice solarDevice) {
        String s = "";
        // Scans fSignal02 indices 32 to 55 (0x37) and returns the name of the first entry whose
        // realValue is 1, or "" if none is set; fSignal02 must therefore reach index 55.
        for (int i = 32; i <= 0x37; i++) {
            // At 40 (0x28), i becomes 49, and the loop increment then makes it 50, so indices 40
            // to 49 are never checked.
            if (i == 0x28) {
                i = i + 9;
            } else if (solarDevice.fSignal02.get(i).realValue == 1) {
                return solarDevice.fSignal02.get(i).name;
            }
        }
        return s;
    }
}
