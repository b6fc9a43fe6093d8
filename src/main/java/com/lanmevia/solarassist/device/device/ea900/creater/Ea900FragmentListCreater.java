/*
 * Builds the three EA900 device pages in display order: an overview page, the real-time list and
 * the settings page. The overview is set up through FragmentDeviceMainOverview.Builder with labels
 * and units taken from the device's fSignal04 map at keys 71, 61, 56, 57 and 45. It also gets a
 * refresh callback that rereads the same map on each call, so the values shown follow whatever the
 * map holds at that moment.
 */
package com.lanmevia.solarassist.device.device.ea900.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea900.fragment.Ea900RealTimeFragment;
import com.lanmevia.solarassist.device.device.ea900.fragment.Ea900SettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ea900FragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context context) {

        // Each call makes a new list and new fragment instances, and the add order is the page
        // order.
        List<Fragment> mFragmentList = new ArrayList<>();

        mFragmentList.add(createOverViewFragment(device, context));
        mFragmentList.add(new Ea900RealTimeFragment());
        mFragmentList.add(new Ea900SettingFragment());

        return mFragmentList;
    }

    /**
     * device and context are final because the anonymous refresh callback captures them. Each
     * fSignal04.get must find its key, or reading name, unit or val throws a NullPointerException.
     */
    private FragmentDeviceMainOverview createOverViewFragment(
            final SolarDevice device, final Context context) {

        // Slots A to D use keys 71, 61, 56 and 57 with the same icon, and the main slot is
        // labelled from key 45.
        FragmentDeviceMainOverview mOverviewFragment = new FragmentDeviceMainOverview.Builder()
                .setSignalA(
                        device.fSignal04.get(71).name,
                        device.fSignal04.get(71).unit,
                        R.drawable.ico_view_power)
                .setSignalB(
                        device.fSignal04.get(61).name,
                        device.fSignal04.get(61).unit,
                        R.drawable.ico_view_power)
                .setSignalC(
                        device.fSignal04.get(56).name,
                        device.fSignal04.get(56).unit,
                        R.drawable.ico_view_power)
                .setSignalD(
                        device.fSignal04.get(57).name,
                        device.fSignal04.get(57).unit,
                        R.drawable.ico_view_power)
                .setSignalMain(
                        device.fSignal04.get(45).name,
                        device.fSignal04.get(45).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {

                    @Override
                    public void refreshMain(TextView valueView, TextView unitView) {
                        // The main text is built from key 57's name, value and unit through the
                        // overview_main_signal pattern, while the main label above comes from key
                        // 45. Key 71's value goes in parentheses into the unit view, so a value of
                        // 3.2 shows as "(3.2)".
                        String name = device.fSignal04.get(57).name;
                        String value = device.fSignal04.get(57).val;
                        String unit = device.fSignal04.get(57).unit;
                        String mainPattern = context.getResources().getString(R.string.overview_main_signal);
                        String mainResult = String.format(Locale.CHINA, mainPattern,
                                name, value, unit);
                        valueView.setText(mainResult);
                        unitView.setText("(" + device.fSignal04.get(71).val + ")");
                    }

                    @Override
                    public void refreshA(TextView valueView, TextView unitView) {
                        // Each slot refresh copies the current val and unit of the same key that
                        // its label was built from.
                        valueView.setText(device.fSignal04.get(71).val);
                        unitView.setText(device.fSignal04.get(71).unit);
                    }

                    @Override
                    public void refreshB(TextView valueView, TextView unitView) {
                        valueView.setText(device.fSignal04.get(61).val);
                        unitView.setText(device.fSignal04.get(61).unit);
                    }

                    @Override
                    public void refreshC(TextView valueView, TextView unitView) {
                        valueView.setText(device.fSignal04.get(56).val);
                        unitView.setText(device.fSignal04.get(56).unit);
                    }

                    @Override
                    public void refreshD(TextView valueView, TextView unitView) {
                        valueView.setText(device.fSignal04.get(57).val);
                        unitView.setText(device.fSignal04.get(57).unit);
                    }

                }).create();
        return mOverviewFragment;
    }
}
