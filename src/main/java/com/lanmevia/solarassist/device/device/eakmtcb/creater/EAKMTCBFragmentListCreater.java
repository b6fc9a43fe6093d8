/*
 * Builds this device's fragment list in a fixed order: overview, real-time, then settings. The
 * overview binds its main slot and four tiles to fixed indexes in solarDevice.fSignal04. Names and
 * units are read once when the overview is built, while each refresh reads the current val, so
 * shown values track the list at refresh time. The entries used are 0 to 3, 28 and 65, so the list
 * must hold at least 66 entries.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.eakmtcb.fragment.KMTCBRealTimeFragment;
import com.lanmevia.solarassist.device.device.eakmtcb.fragment.KMTCBSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EAKMTCBFragmentListCreater extends FragmentListCreater
{
    @Override
    public List<Fragment> getFragmentList(SolarDevice solarDevice, Context context) {
        List<Fragment> list = new ArrayList<>();
        // Callers receive the fragments in this order, so the overview comes first.
        list.add(createOverViewFragment(solarDevice, context));
        list.add(new KMTCBRealTimeFragment());
        list.add(new KMTCBSettingFragment());
        return list;
    }


    /**
     * The parameters are final because the anonymous refresh callback below captures them.
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice solarDevice, final Context context) {
         // Tiles A to D use entries 0 to 3 with the same icon, and the main slot uses entry 28.
         return new FragmentDeviceMainOverview.Builder()
                .setSignalA(solarDevice.fSignal04.get(0).name, solarDevice.fSignal04.get(0).unit, R.drawable.ico_view_power)
                .setSignalB(solarDevice.fSignal04.get(1).name, solarDevice.fSignal04.get(1).unit, R.drawable.ico_view_power)
                .setSignalC(solarDevice.fSignal04.get(2).name, solarDevice.fSignal04.get(2).unit,R.drawable.ico_view_power)
                .setSignalD(solarDevice.fSignal04.get(3).name, solarDevice.fSignal04.get(3).unit,R.drawable.ico_view_power)
                .setSignalMain(solarDevice.fSignal04.get(28).name, solarDevice.fSignal04.get(28).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh(){
                    @Override
                    public void refreshMain(TextView viewMain, TextView viewUnit) {
                        // The name, value and unit are read again on every refresh, so changes to
                        // entry 28 appear without rebuilding the fragment.
                        String strMainName = solarDevice.fSignal04.get(28).name;
                        String strSignalMain = solarDevice.fSignal04.get(28).val;
                        String strUnitMain = solarDevice.fSignal04.get(28).unit;

                        // The resource format receives name, value and unit in that order.
                        viewMain.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), strMainName, strSignalMain, strUnitMain));
                        // The unit view shows entry 65's value in parentheses, not entry 28's
                        // unit.
                        viewUnit.setText("("+solarDevice.fSignal04.get(65).val+")");
                    }

                    @Override
                    public void refreshD(TextView viewMain, TextView viewUnit) {
                        // The tile refreshes set only the value text, so each tile's unit stays as
                        // set by the builder.
                        viewMain.setText(solarDevice.fSignal04.get(3).val);
                    }

                    @Override
                    public void refreshC(TextView viewMain, TextView viewUnit) {
                        viewMain.setText(solarDevice.fSignal04.get(2).val);
                    }

                    @Override
                    public void refreshB(TextView viewMain, TextView viewUnit) {
                        viewMain.setText(solarDevice.fSignal04.get(1).val);
                    }

                    @Override
                    public void refreshA(TextView viewMain, TextView viewUnit) {
                        viewMain.setText(solarDevice.fSignal04.get(0).val);
                    }
                })
                .create();
    }
}
