/*
 * Supplies the three pages shown for an EA990 device, in this order: a summary page built from
 * FragmentDeviceMainOverview, the real-time list page and the settings page. The summary page
 * reads entries of device.fSignal04 by fixed key. It takes names and units when it is built and
 * values each time its refresh callbacks run, so the device map must already hold keys 45, 56, 57,
 * 61 and 71 when getFragmentList is called.
 */
package com.lanmevia.solarassist.device.device.ea990.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea990.fragment.Ea990RealTimeFragment;
import com.lanmevia.solarassist.device.device.ea990.fragment.Ea990SettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ea990FragmentListCreater extends FragmentListCreater {
    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        // Callers get the pages in list order, so moving an add changes which page appears where.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(createOverViewFragment(device, context));
        fragmentList.add(new Ea990RealTimeFragment());
        fragmentList.add(new Ea990SettingFragment());
        return fragmentList;
    }

    private FragmentDeviceMainOverview createOverViewFragment(
            final SolarDevice device, final Context context) {
        // If any of these keys is missing from fSignal04, get returns null and the field access
        // throws NullPointerException, either here or later in a refresh callback.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(71).name,
                        device.fSignal04.get(71).unit,
                        R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(61).name,
                        device.fSignal04.get(61).unit,
                        R.drawable.ico_view_power)
                .setSignalC(device.fSignal04.get(56).name,
                        device.fSignal04.get(56).unit,
                        R.drawable.ico_view_power)
                .setSignalD(device.fSignal04.get(57).name,
                        device.fSignal04.get(57).unit,
                        R.drawable.ico_view_power)
                .setSignalMain(device.fSignal04.get(45).name, device.fSignal04.get(45).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    // The main line is filled from the name, value and unit of key 57 through the
                    // overview_main_signal format, while setSignalMain labels it with key 45. The
                    // value of key 71 goes in parentheses beneath, so a value of "3.2" shows
                    // "(3.2)".
                    @Override
                    public void refreshMain(TextView signal, TextView uniter) {
                        String name = device.fSignal04.get(57).name;
                        String val = device.fSignal04.get(57).val;
                        String unit = device.fSignal04.get(57).unit;
                        signal.setText(String.format(Locale.CHINA,
                                context.getResources().getString(R.string.overview_main_signal),
                                name, val, unit));
                        uniter.setText("(" + device.fSignal04.get(71).val + ")");
                    }

                    // Tiles A to D each show the current value and unit of the key whose name they
                    // were built with: 71, 61, 56 and 57.
                    @Override
                    public void refreshA(TextView signal, TextView uniter) {
                        signal.setText(device.fSignal04.get(71).val);
                        uniter.setText(device.fSignal04.get(71).unit);
                    }

                    @Override
                    public void refreshB(TextView signal, TextView uniter) {
                        signal.setText(device.fSignal04.get(61).val);
                        uniter.setText(device.fSignal04.get(61).unit);
                    }

                    @Override
                    public void refreshC(TextView signal, TextView uniter) {
                        signal.setText(device.fSignal04.get(56).val);
                        uniter.setText(device.fSignal04.get(56).unit);
                    }

                    @Override
                    public void refreshD(TextView signal, TextView uniter) {
                        signal.setText(device.fSignal04.get(57).val);
                        uniter.setText(device.fSignal04.get(57).unit);
                    }
                })
                .create();
    }
}
