/*
 * Supplies the three pages of a device screen in a fixed order: an overview built here, then a
 * real-time page and a settings page. The overview takes its labels, units and icons from entries
 * of device.fSignal04 when it is built. Its refresh callback reads the current values from the
 * same entries each time it fires, so it shows whatever those entries hold at refresh time.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.gf10_120k.fragment.GF10_120KRealTimeFragment;
import com.lanmevia.solarassist.device.device.gf10_120k.fragment.GF10_120KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 创建所有Fragment列表
 */

public class GF10_120kFragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(createOverViewFragment(device, context));
        fragments.add(new GF10_120KRealTimeFragment());
        fragments.add(new GF10_120KSettingFragment());
        return fragments;
    }

    /**
     * 总览界面
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        // Every signal index used here has to exist in fSignal04; the card labeled from entry 46
        // is filled by refreshD from entries 72, 78 and 84.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(108).name, device.fSignal04.get(108).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(110).name, device.fSignal04.get(110).unit, R.drawable.ico_view_charts)
                .setSignalC(device.fSignal04.get(107).name, device.fSignal04.get(107).unit, R.drawable.ico_view_leaf)
                .setSignalD(device.fSignal04.get(46).name, device.fSignal04.get(46).unit, R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(9).name, device.fSignal04.get(9).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView textView, TextView textView2) {
                        // A value of "0" or "N/A" blanks the secondary text; any other value is
                        // shown in parentheses, so "3" gives "(3)".
                        if ("0".equals(device.fSignal04.get(9).val) || "N/A".equals(device.fSignal04.get(9).val)) {
                            textView2.setText("");
                        } else {
                            textView2.setText("(" + device.fSignal04.get(9).val + ")");
                        }

                        // The main text is the overview_main_signal_model format string filled
                        // with entries 104 and 20, in that order.
                        textView.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal_model),
                                device.fSignal04.get(104).val, device.fSignal04.get(20).val));
                    }

                    @Override
                    public void refreshA(TextView textView, TextView textView2) {
                        String str = device.fSignal04.get(108).val;
                        // 判断是否需要使用兆瓦时为单位
                        double tempValue = ParseDataUtil.convertDouble(str);
                        // At 1000 or more the value is divided by 1000 and shown with two decimals
                        // under the mwh string, so 1534 becomes "1.53"; below that the raw string
                        // and the signal's own unit are shown unchanged.
                        if (tempValue >= 1000) {
                            str = String.format(Locale.CHINA, "%.2f", tempValue / 1000);
                            textView2.setText(R.string.mwh);
                        } else {
                            textView2.setText(device.fSignal04.get(108).unit);
                        }

                        textView.setText(str);
                    }

                    @Override
                    public void refreshB(TextView textView, TextView textView2) {
                        String str;
                        double tempValue = ParseDataUtil.convertDouble(device.fSignal04.get(110).val);

                        // Same switch as refreshA, but below 1000 the value is rounded to a whole
                        // number and always labeled with the kwh string, so 456.7 shows as "457".
                        if (tempValue >= 1000) {
                            str = String.format(Locale.CHINA, "%.2f", tempValue / 1000);
                            textView2.setText(R.string.mwh);
                        } else {
                            str = String.format(Locale.CHINA, "%.0f", tempValue);
                            textView2.setText(R.string.kwh);
                        }
                        textView.setText(str);
                    }

                    @Override
                    public void refreshC(TextView textView, TextView textView2) {
                        textView.setText(device.fSignal04.get(107).val);
                        textView2.setText(device.fSignal04.get(107).unit);
                    }

                    @Override
                    public void refreshD(TextView textView, TextView textView2) {
                        // Shows three values joined by slashes, for example "20/30/40", with a
                        // fixed percent sign as the unit.
                        textView.setText(device.fSignal04.get(72).val + "/" + device.fSignal04.get(78).val + "/" + device.fSignal04.get(84).val);
                        textView2.setText("%");
                    }
                }).create();
    }
}
