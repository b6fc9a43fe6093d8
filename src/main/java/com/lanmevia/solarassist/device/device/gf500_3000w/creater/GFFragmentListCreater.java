/*
 * Builds the three pages for this device, in the order overview, real-time and settings. The
 * overview page is configured through a builder. It takes a name, unit and icon for four small
 * signals plus a main signal, all looked up by key in device.fSignal04, and callbacks that fill
 * the text views. Each callback reads the map again when it is called, so it shows the values
 * current at refresh time. powerModel turns the low part of the mode value into the load-path
 * label used by the main display.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.gf500_3000w.fragment.GF500_3000WRealTimeFragment;
import com.lanmevia.solarassist.device.device.gf500_3000w.fragment.GF500_3000WSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GFFragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        final List<Fragment> list = new ArrayList<>();

        // List order sets the page order, with the overview first.
        list.add(createOverViewFragment(device, context));
        list.add(new GF500_3000WRealTimeFragment());
        list.add(new GF500_3000WSettingFragment());

        return list;
    }

    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        // Each key used here must be present in fSignal04, because the name and unit are read
        // straight from the entry returned by get.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(0x84).name, device.fSignal04.get(0x84).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(0x86).name, device.fSignal04.get(0x86).unit, R.drawable.ico_view_charts)
                .setSignalC(device.fSignal04.get(0x32).name, device.fSignal04.get(0x32).unit, R.drawable.ico_view_leaf)
                .setSignalD(device.fSignal04.get(0x29).name, device.fSignal04.get(0x29).unit, R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(0x42).name, device.fSignal04.get(0x42).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView textViewValue, TextView textViewUnit) {
                        String value1 = "";
                        // The unit view shows the 0x42 value in brackets only when that value
                        // contains the model string from resources and is not "N/A"; otherwise the
                        // unit view is emptied.
                        if (device.fSignal04.get(0x42).val.contains(context.getResources().getString(R.string.model))
                                && !device.fSignal04.get(0x42).val.equals("N/A")) {
                            textViewUnit.setText("(" + device.fSignal04.get(0x42).val + ")");
                        } else {
                            textViewUnit.setText("");
                        }
                        String value2 = "";
                        // The 0x43 value is split into a charge-source range and a remainder
                        // passed to powerModel. For example, 0x108 falls in 0x100 to 0x1FF, giving
                        // the AC charge label and powerModel(0x08), which gives the PV load label.
                        int mode = Integer.valueOf(device.fSignal04.get(0x43).val);
                        // Values from 0x800 up match no inner branch, so both parts stay empty;
                        // values below 0x80 get no charge label and go to powerModel unchanged.
                        if (mode >= 0x80) {
                            if (mode >= 0x80 && mode < 0x100) {
                                value1 = context.getResources().getString(R.string.activity_main_charge_close);
                                value2 = powerModel(context, mode - 0x80);
                            } else if (mode >= 0x100 && mode < 0x200) {
                                value1 = context.getResources().getString(R.string.activity_main_charge_ac);
                                value2 = powerModel(context, mode - 0x100);
                            } else if (mode >= 0x200 && mode < 0x400) {
                                value1 = context.getResources().getString(R.string.activity_main_charge_pv);
                                value2 = powerModel(context, mode - 0x200);
                            } else if (mode >= 0x400 && mode < 0x800) {
                                value1 = context.getResources().getString(R.string.activity_main_charge_ac_pv);
                                value2 = powerModel(context, mode - 0x400);
                            }
                        } else {
                            value1 = "";
                            value2 = powerModel(context, mode);
                        }
                        textViewValue.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal_model), value1, value2));
                    }

                    @Override
                    public void refreshA(TextView textViewValue, TextView textViewUnit) {
                        String value = device.fSignal04.get(0x84).val;
                        double valueDouble = ParseDataUtil.convertDouble(value);
                        // From 1000 upward the value is divided by 1000 and shown with two
                        // decimals beside the mwh string, e.g. 2500 becomes 2.50. Below 1000 the
                        // raw text and the signal's own unit are kept.
                        if (valueDouble >= 1000) {
                            value = String.format(Locale.CHINA, "%.2f", valueDouble / 1000);
                            textViewUnit.setText(R.string.mwh);
                        } else {
                            textViewUnit.setText(device.fSignal04.get(0x84).unit);
                        }
                        textViewValue.setText(value);
                    }

                    @Override
                    public void refreshB(TextView textViewValue, TextView textViewUnit) {
                        double valueDouble = ParseDataUtil.convertDouble(device.fSignal04.get(0x86).val);
                        // Unlike refreshA, values under 1000 are reformatted with no decimals and
                        // labelled with the kwh string instead of the signal unit, e.g. 456.7
                        // shows as 457.
                        if (valueDouble >= 1000) {
                            textViewValue.setText(String.format(Locale.CHINA, "%.2f", valueDouble / 1000));
                            textViewUnit.setText(R.string.mwh);
                        } else {
                            textViewValue.setText(String.format(Locale.CHINA, "%.0f", valueDouble));
                            textViewUnit.setText(R.string.kwh);
                        }
                    }

                    @Override
                    public void refreshC(TextView textViewValue, TextView textViewUnit) {
                        // C and D show the raw text with a percent sign, not the unit given to the
                        // builder.
                        textViewValue.setText(device.fSignal04.get(0x32).val);
                        textViewUnit.setText("%");
                    }

                    @Override
                    public void refreshD(TextView textViewValue, TextView textViewUnit) {
                        textViewValue.setText(device.fSignal04.get(0x29).val);
                        textViewUnit.setText("%");
                    }
                }).create();
    }

    private String powerModel(Context context, int mode) {
        String value = "";
        // Only the single values listed give a label; 0x00 and any other value, such as 0x06, give
        // an empty string.
        switch (mode) {
            case 0x00:
                value = "";
                break;
            case 0x02:
                value = context.getResources().getString(R.string.activity_main_bypass_load);
                break;
            case 0x04:
                value = context.getResources().getString(R.string.activity_main_pv_battery_load);
                break;
            case 0x08:
                value = context.getResources().getString(R.string.activity_main_pv_load);
                break;
            case 0x10:
                value = context.getResources().getString(R.string.activity_main_battery_load);
                break;
            case 0x20:
                value = context.getResources().getString(R.string.activity_main_ac_load);
                break;
            case 0x40:
                value = context.getResources().getString(R.string.activity_main_ac_pv_load);
                break;
        }
        return value;
    }


}
