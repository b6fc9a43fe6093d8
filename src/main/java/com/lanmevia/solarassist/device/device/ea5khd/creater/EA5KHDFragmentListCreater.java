/*
 * Supplies the three pages for this device model, in order: an overview, the real-time readings
 * and the settings page. The overview's callbacks read the passed device's fSignal04 map at each
 * refresh. Key 18 feeds the main line and key 20 today's energy. Key 22 feeds total energy and the
 * CO2 and SO2 figures derived from it. The main line's unit slot shows the first flagged state
 * found in fSignal02. The remaining helpers turn a packed numeric code into Chinese state and mode
 * labels, one byte per label.
 */
package com.lanmevia.solarassist.device.device.ea5khd.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea5khd.fragment.EA5KHDRealTimeFragment;
import com.lanmevia.solarassist.device.device.ea5khd.fragment.EA5KHDSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA5KHDFragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(createOverViewFragment(device, context));

        fragmentList.add(new EA5KHDRealTimeFragment());

        fragmentList.add(new EA5KHDSettingFragment());

        return fragmentList;
    }

    /**
     * The anonymous callbacks below capture device and context and read the map entries at each
     * refresh, not values copied when the fragment is built.
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        FragmentDeviceMainOverview fragment
                = new FragmentDeviceMainOverview.Builder()
                .setSignalA(context.getString(R.string.today_energy), device.fSignal04.get(20).unit, R.drawable.ico_view_power)
                .setSignalB(context.getString(R.string.total_energy), device.fSignal04.get(22).unit, R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea5khd", R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea5khd", R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(22).name, device.fSignal04.get(22).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView textView, TextView textViewUnit) {
                        // The unit view shows the system state in brackets, or "()" when no
                        // checked flag in fSignal02 is set.
                        textViewUnit.setText("("+getSystemState(device)+")");
                        String name = device.fSignal04.get(18).name;
                        String val = device.fSignal04.get(18).val;
                        String unit = device.fSignal04.get(18).unit;
                        // Name, value and unit of key 18 are laid out by the overview_main_signal
                        // format string.
                        textView.setText(String.format(Locale.CHINA,context.getResources().getString(R.string.overview_main_signal),name,val,unit));
                    }

                    @Override
                    public void refreshA(TextView textView, TextView unit) {
                        String val = device.fSignal04.get(20).val;
                        // Values of 1000 or more are divided by 1000 and shown with two decimals
                        // under the mwh unit, so "1534.5" becomes "1.53". Smaller values keep
                        // their original string and the kwh unit, so "999.9" is shown as is.
                        double value = ParseDataUtil.convertDouble(val);
                        if (value >= 1000) {
                            value = value / 1000.0;
                            val = String.format(Locale.CHINA, "%.2f", value);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(R.string.kwh);
                        }
                        textView.setText(val);
                    }
                    @Override
                    public void refreshB(TextView textView, TextView unit) {
                        // Same scaling as refreshA, applied to key 22.
                        String val = device.fSignal04.get(22).val;
                        double value = ParseDataUtil.convertDouble(val);
                        if (value >= 1000) {
                            value = value / 1000.0;
                            val = String.format(Locale.CHINA, "%.2f", value);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(R.string.kwh);
                        }
                        textView.setText(val);
                    }
                    @Override
                    public void refreshC(TextView textView, TextView unit) {
                        double val = ParseDataUtil.convertDouble(device.fSignal04.get(22).val);
                        // CO2 is 0.997 times the key-22 value and is shown in tonnes from 1000
                        // upward. A value of 2000 gives 1994 and displays "1.99" with "t", while
                        // 500 gives "498.50" with the kg unit.
                        double co2 = 0.997 * val;
                        if (co2 >= 1000) {
                            co2 = co2 / 1000.0;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        textView.setText(String.format(Locale.CHINA, "%.2f", co2));
                    }
                    @Override
                    public void refreshD(TextView textView, TextView unit) {
                        double val = ParseDataUtil.convertDouble(device.fSignal04.get(22).val);
                        // SO2 uses a factor of 0.03, so the tonne switch needs a key-22 value of
                        // 33334 or more. For example, 50000 gives 1500 and displays "1.50" with
                        // "t".
                        double so = 0.03 * val;
                        if (so >= 1000) {
                            so = so / 1000.0;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        textView.setText(String.format(Locale.CHINA, "%.2f", so));
                    }

                })

                .create();
        return fragment;
    }


    /**
     * Splits a packed code into a state label and a mode label joined by " - ". The low byte goes
     * to decodeState and the next byte to decodeMode, so "544" (0x0220) gives "运行 - 离网模式". The
     * value -1, which is also the default passed to stringConvertInt, yields an empty string. Bits
     * above the second byte are ignored.
     */
    private String decodeStateMode(String data) {
        int val = StringUtil.stringConvertInt(data, -1);
        String str = "";
        if (val != -1) {
            str += decodeState(val & 0x000000ff) + " - ";
            str += decodeMode((val >> 8) & 0xff);
        }
        return str;
    }

    /**
     * 高字节 供电模式  低字节 输出模式
     */
    private String decodePvMode(String data) {
        // The low byte goes to the int overload of decodePvMode and the high byte to
        // decodePowerSupplyMode, so 513 (0x0201) gives "PV供电 - MPPT". A value of -1 yields an
        // empty string.
        int val = StringUtil.stringConvertInt(data, -1);
        String str = "";
        if (val != -1) {
            str += decodePvMode(val & 0x000000ff) + " - ";
            str += decodePowerSupplyMode((val >> 8) & 0xff);
        }
        return str;
    }

    // 返回 fSignal02 中第一个置位的状态名称
    private String getSystemState(final SolarDevice device){
        // Returns the name of the first entry whose realValue is 1, or an empty string if none is.
        // At 0x28 the index jumps by 9 to 0x31, and the loop's own increment then moves it to
        // 0x32. So 0x20–0x27 and 0x32–0x37 are checked, 14 keys in all. Each of these keys must be
        // present in the map, since the result of get is dereferenced directly.
        String system_state = "";
        for (int i = 0x0020; i <=0x0037 ; i++) {
            if (i==0x0028){
                i+=9;//跳过0x28到0x31
                continue;
            }
            if (device.fSignal02.get(i).realValue == 1){//找到1置位的地址
                system_state = device.fSignal02.get(i).name;
                break;
            }
        }
        return system_state;
    }

    /**
     * EA5K 运行模式
     */
    private String decodeMode(int val) {
        // Callers pass a byte already masked to 0–255, so 0xFF is reachable. Any code not listed
        // here, such as 5, leaves the empty string.
        String str = "";
        switch (val) {
            case 0:
                str = "未运行";
                break;
            case 1:
                str = "旁路模式";
                break;
            case 2:
                str = "离网模式";
                break;
            case 3:
                str = "市电模式";
                break;
            case 4:
                str = "并网模式";
                break;
            case 0xFF:
                str = "故障模式";
                break;
        }
        return str;
    }

    /**
     * EA5K:PV供电模式
     */
    private String decodePowerSupplyMode(int val) {
        // Only 0, 1 and 2 have labels. Any other code returns an empty string, which still follows
        // the " - " separator in decodePvMode(String).
        String str = "";
        switch (val) {
            case 0:
                str = "未运行";
                break;
            case 1:
                str = "CVT";
                break;
            case 2:
                str = "MPPT";
                break;
        }
        return str;
    }

    /**
     * EA5K:PV输出模式
     */
    private String decodePvMode(int val) {
        // All of codes 0–7 are labelled. Because the caller masks to a byte, codes 8–255 yield an
        // empty string before the separator.
        String str = "";
        switch (val) {
            case 0:
                str = "未运行";
                break;
            case 1:
                str = "PV供电";
                break;
            case 2:
                str = "电池供电";
                break;
            case 3:
                str = "电网供电";
                break;
            case 4:
                str = "PV、电池联合供电";
                break;
            case 5:
                str = "PV、电网联合供电";
                break;
            case 6:
                str = "电池、电网联合供电";
                break;
            case 7:
                str = "PV、电池、电网联合供电";
                break;
        }
        return str;
    }

    /**
     * EA5K:系统运行状态
     */
    private String decodeState(int val) {
        // Codes between the listed ones, such as 5 or 0x11, return an empty string. 0xFE and 0xFF
        // are the only labels above 0x20.
        String str = "";
        switch (val) {
            case 0:
                str = "NULL";
                break;
            case 1:
                str = "上电";
                break;
            case 2:
                str = "初始化";
                break;
            case 3:
                str = "待机";
                break;
            case 4:
                str = "启动";
                break;
            case 0x10:
                str = "运行_软起";
                break;
            case 0x20:
                str = "运行";
                break;
            case 0xFF:
                str = "故障";
                break;
            case 0xFE:
                str = "停机";
                break;
        }
        return str;
    }

}
