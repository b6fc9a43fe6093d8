/*
 * Supplies the three pages shown for this inverter model: an overview, a realtime parameter page
 * and a settings page, in that list order. The overview is built with
 * FragmentDeviceMainOverview.Builder and bound to entries 13, 16, 17 and 19 of the device's
 * fSignal04 map. Its refresh callbacks read those entries each time they run, so the text shows
 * current values rather than values captured at build time. Tiles C and D are not read from the
 * device; they are derived from entry 17 by fixed factors.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment.EA1_5KRealtimeFragment;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment.EA1_5KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA1_5KFragmentCreater extends FragmentListCreater {

    /**
     * 获取菜单页
     */
    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        List<Fragment> fragmentList = new ArrayList<>();
        // The order added here is the order of the pages.
        fragmentList.add(createOverViewFragment(device, context));//概览
        fragmentList.add(new EA1_5KRealtimeFragment());//参数-实时
        fragmentList.add(new EA1_5KSettingFragment());//设置
        return fragmentList;
    }


    /**
     * 生成概览Fragment
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device,
                                                              final Context context) {
        // Entries are fetched from fSignal04 by fixed keys; a missing key yields null and the
        // field access then throws, so these keys must exist for this model.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(16).name, device.fSignal04.get(16).unit,
                        R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(17).name, device.fSignal04.get(17).unit,
                        R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2),
                        "ea1_5ktlsi",
                        R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2),
                        "ea1_5ktlsi",
                        R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(19).name, device.fSignal04.get(19).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView tvValue, TextView tvAlarm) {
                        // The main line fills the overview_main_signal format with entry 13's
                        // name, value and unit; the alarm line shows entry 19's value in
                        // parentheses.
                        String remark = device.fSignal04.get(13).name;
                        String pv = device.fSignal04.get(13).val;
                        String unit = device.fSignal04.get(13).unit;
                        tvValue.setText(String.format(Locale.CHINA, context.getResources()
                                        .getString(R.string.overview_main_signal),
                                remark, pv, unit));
                        tvAlarm.setText("(" + device.fSignal04.get(19).val + ")");
                    }

                    /**
                     * 刷新点A
                     */
                    @Override
                    public void refreshA(TextView tvValue, TextView tvUnit) {
                        String str = device.fSignal04.get(16).val;
                        double dValue = ParseDataUtil.convertDouble(str);
                        // Values of 1000 or more are divided by 1000, shown with two decimals and
                        // given the MWh unit, e.g. "1234.5" becomes "1.23"; smaller values keep
                        // their original text and the signal's own unit.
                        if (dValue >= 1000) {
                            str = String.format(Locale.CHINA, "%.2f", dValue / 1000);
                            tvUnit.setText(R.string.mwh);
                        } else {
                            tvUnit.setText(device.fSignal04.get(16).unit);
                        }
                        tvValue.setText(str);

                    }

                    /**
                     * 刷新点B
                     */
                    @Override
                    public void refreshB(TextView tvValue, TextView tvUnit) {
                        String str = device.fSignal04.get(17).val;
                        double dValue = ParseDataUtil.convertDouble(str);
                        if (dValue >= 1000) {
                            str = String.format(Locale.CHINA, "%.2f", dValue / 1000);
                            tvUnit.setText(R.string.mwh);
                        } else {
                            // Unlike tile A, the small-value case always shows the kWh resource
                            // rather than the signal's unit.
                            tvUnit.setText(R.string.kwh);
                        }
                        tvValue.setText(str);

                    }

                    /**
                     * 二氧化碳减排量(kg) = 发电量×0.997
                     */
                    @Override
                    public void refreshC(TextView tvValue, TextView tvUnit) {
                        String str = device.fSignal04.get(17).val;
                        // The CO2 figure is entry 17 times 0.997 in kg, switching to tonnes at
                        // 1000 kg, e.g. 500 gives "498.50" kg and 2000 gives 1994, shown as "1.99"
                        // t.
                        double dValue = ParseDataUtil.convertDouble(str) * 0.997;
                        if (dValue >= 1000) {
                            tvValue.setText(String.format(Locale.CHINA, "%.2f", dValue / 1000));
                            tvUnit.setText("t");
                        } else {
                            tvValue.setText(String.format(Locale.CHINA, "%.2f", dValue));
                            tvUnit.setText(R.string.kg);
                        }
                    }

                    /**
                     * 二氧化硫减排量(kg) = 发电量×0.03
                     */
                    @Override
                    public void refreshD(TextView tvValue, TextView tvUnit) {
                        String str = device.fSignal04.get(17).val;
                        // The SO2 figure is entry 17 times 0.03, e.g. 2000 gives "60.00" kg;
                        // tonnes are only reached at about 33,334 and above.
                        double dValue = ParseDataUtil.convertDouble(str) * 0.03;
                        if (dValue >= 1000) {
                            tvValue.setText(String.format(Locale.CHINA, "%.2f", dValue / 1000));
                            tvUnit.setText("t");
                        } else {
                            tvValue.setText(String.format(Locale.CHINA, "%.2f", dValue));
                            tvUnit.setText(R.string.kg);
                        }
                    }
                }).create();
    }


}
