/*
 * Builds the three pages for this device type in a fixed order: an overview, a real-time list and
 * a settings page. The overview is assembled with the FragmentDeviceMainOverview builder. Its four
 * tiles are bound to keys 4, 2, 1 and 3 of the device's fSignal04 map, and its main line is bound
 * to key 0 when refreshing. The refresh callbacks capture the device and context, so they read the
 * same map object every time they run.
 */
package com.lanmevia.solarassist.device.device.ea660.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea660.fragment.Ea660RealTimeFragment;
import com.lanmevia.solarassist.device.device.ea660.fragment.Ea660SettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ea660FragmentListCreater extends FragmentListCreater {

    /**
     * The device and context are final because the anonymous refresh callback captures them. Each
     * call creates new fragment instances.
     */
    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(createOverViewFragment(device, context));
        fragmentList.add(new Ea660RealTimeFragment());
        fragmentList.add(new Ea660SettingFragment());
        return fragmentList;
    }

    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        // Titles and units are fixed here at build time, from the same keys (4, 2, 1, 3) that
        // refreshA to refreshD show. Values are read again from the map on every refresh.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(4).name, device.fSignal04.get(4).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(2).name, device.fSignal04.get(2).unit, R.drawable.ico_view_power)
                .setSignalC(device.fSignal04.get(1).name, device.fSignal04.get(1).unit, R.drawable.ico_view_power)
                .setSignalD(device.fSignal04.get(3).name, device.fSignal04.get(3).unit, R.drawable.ico_view_power)
                .setSignalMain(device.fSignal04.get(4).name, device.fSignal04.get(4).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView tvValueMain, TextView tvUnitMain) {
                        // A map lookup returns null for a missing key, so any absent key among 0
                        // to 4 throws a NullPointerException here or in the tile callbacks.
                        String name = device.fSignal04.get(0).name;
                        String val = device.fSignal04.get(0).val;
                        String unit = device.fSignal04.get(0).unit;
                        // Fills the overview_main_signal format with name, value and unit. The
                        // unit view gets the unit in parentheses, for example "(kW)" for the unit
                        // "kW".
                        String result = String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), name, val, unit);
                        tvValueMain.setText(result);
                        tvUnitMain.setText("(" + device.fSignal04.get(0).unit + ")");
                    }

                    @Override
                    public void refreshA(TextView tvValueA, TextView tvUnitA) {
                        // Tile A mirrors key 4, the same key whose name and unit were fixed
                        // through setSignalA.
                        tvValueA.setText(device.fSignal04.get(4).val);
                        tvUnitA.setText(device.fSignal04.get(4).unit);
                    }

                    @Override
                    public void refreshB(TextView tvValueB, TextView tvUnitB) {
                        // Tile B mirrors key 2.
                        tvValueB.setText(device.fSignal04.get(2).val);
                        tvUnitB.setText(device.fSignal04.get(2).unit);
                    }

                    @Override
                    public void refreshC(TextView tvValueC, TextView tvUnitC) {
                        // Tile C mirrors key 1.
                        tvValueC.setText(device.fSignal04.get(1).val);
                        tvUnitC.setText(device.fSignal04.get(1).unit);
                    }

                    @Override
                    public void refreshD(TextView tvValueD, TextView tvUnitD) {
                        // Tile D mirrors key 3.
                        tvValueD.setText(device.fSignal04.get(3).val);
                        tvUnitD.setText(device.fSignal04.get(3).unit);
                    }
                })
                .create();
    }

}
