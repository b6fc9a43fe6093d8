/*
 * Assembles the three pages shown for this device type and configures the overview page from the
 * device's fSignal04 map. getFragmentList returns, in order, the overview, the real-time list and
 * the settings page. The overview reads signal 25 as its main value, uses 32 and 33 for the two
 * energy tiles, and derives two more tiles from signal 33. Each refresh callback reads the val
 * strings from the map at the moment it is called, so it shows the latest decoded values.
 */
package com.lanmevia.solarassist.device.device.eaktf.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.eaktf.fragment.EAKTFRealTimeFragment;
import com.lanmevia.solarassist.device.device.eaktf.fragment.EAKTFSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EAKTFFragmentListCreater extends FragmentListCreater {
    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(createOverViewFragment(device, context));
        fragmentList.add(new EAKTFRealTimeFragment());
        fragmentList.add(new EAKTFSettingFragment());

        return fragmentList;
    }


    /**
     * Labels and icons come from signals 32, 33 and 25 at creation time, so these entries must
     * already exist in fSignal04 when this runs.
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {

        //综合信息页面
        return  new FragmentDeviceMainOverview.Builder()
                .setSignalA(
                        device.fSignal04.get(32).name,
                        device.fSignal04.get(32).unit,
                        R.drawable.ico_view_power)
                .setSignalB(
                        device.fSignal04.get(33).name,
                        device.fSignal04.get(33).unit,
                        R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea20_40ktlsi", R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea20_40ktlsi", R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(25).name, device.fSignal04.get(25).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView tvMain, TextView tvMainUnit) {
                        // Fills the overview format string with the name, value and unit of signal
                        // 25, and shows signal 31's value in brackets on the unit line.
                        String name = device.fSignal04.get(25).name;
                        String val = device.fSignal04.get(25).val;
                        String unit = device.fSignal04.get(25).unit;
                        tvMain.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), name, val, unit));

                        tvMainUnit.setText("(" + device.fSignal04.get(31).val + ")");
                    }

                    @Override
                    public void refreshA(TextView tvContentA, TextView tvUnitA) {
                        String val = device.fSignal04.get(32).val;

                        double data = ParseDataUtil.convertDouble(val);
                        // Values of 1000 or more are scaled to the larger unit with two decimals,
                        // so 2500 becomes "2.50" with the MWh label. Smaller values keep the
                        // signal's own unit and its raw text.
                        if(data >= 1000){
                            val = String.format(Locale.CHINA, "%.2f", data / 1000);
                            tvUnitA.setText(R.string.mwh);
                        }else{
                            tvUnitA.setText(device.fSignal04.get(32).unit);
                        }

                        tvContentA.setText(val);
                    }

                    @Override
                    public void refreshB(TextView tvContentB, TextView tvUnitB) {
                        String val = device.fSignal04.get(33).val;

                        //数据是kwh,单位是Mwh
                        double data = ParseDataUtil.convertDouble(val);
                        // Uses the same scaling as tile A, but below 1000 the label is fixed to
                        // kWh instead of the signal's unit, so 850 stays "850" kWh.
                        if(data >= 1000){
                            val = String.format(Locale.CHINA, "%.2f", data / 1000);
                            tvUnitB.setText(R.string.mwh);
                        }else{
                            tvUnitB.setText(R.string.kwh);
                        }

                        tvContentB.setText(val);
                    }

                    @Override
                    public void refreshC(TextView tvContentC, TextView tvUnitC) {
                        // Multiplies the same energy value as tile B by 0.997 for the tile
                        // labelled with fragment_main_co2. For example, 1500 gives 1495.5, which
                        // is over 1000 and shows as "1.50" t.
                        double data = ParseDataUtil.convertDouble(device.fSignal04.get(33).val) * 0.997;

                        if(data >= 1000){
                            data = data / 1000;
                            tvUnitC.setText("t");
                        }else{
                            tvUnitC.setText(R.string.kg);
                        }
                        tvContentC.setText(String.format(Locale.CHINA, "%.2f", data));
                    }

                    @Override
                    public void refreshD(TextView tvContentD, TextView tvUnitD) {
                        // Multiplies signal 33 by 0.03 for the fragment_main_so2 tile. For
                        // example, 1000 gives 30.0, which is below the threshold, so it shows as
                        // "30.00" kg.
                        double data = ParseDataUtil.convertDouble(device.fSignal04.get(33).val) * 0.03;

                        if(data >= 1000){
                            data = data / 1000;
                            tvUnitD.setText("t");
                        }else{
                            tvUnitD.setText(R.string.kg);
                        }

                        tvContentD.setText(String.format(Locale.CHINA, "%.2f", data));
                    }
                }).create();
    }
}
