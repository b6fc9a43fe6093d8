/*
 * Builds this device's pages as an overview, a realtime page and a settings page, in that order.
 * The overview's titles and units are taken from the device's fSignal04 list when it is built. Its
 * refresh callbacks read values from entries 39, 40, 42 and 49 again on every refresh, so they
 * show whatever the list holds at that moment.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea50ktlsi.fragment.EA50KRealtimeFragment;
import com.lanmevia.solarassist.device.device.ea50ktlsi.fragment.EA50KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA50KFragmentListCreater extends FragmentListCreater {

	@Override
	public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
		// Fresh fragment instances are created on every call, and the insertion order sets the
		// page order.
		List<Fragment> list = new ArrayList<>();
		list.add(createOverViewFragment(device, context));
		list.add(new EA50KRealtimeFragment());
		list.add(new EA50KSettingFragment());
		return list;

	}
	private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context ) {
		// Entries 39, 40 and 42 are read here, and refreshMain also reads 49, so fSignal04 must
		// hold at least 50 entries.
		return new FragmentDeviceMainOverview.Builder()

				.setSignalA(device.fSignal04.get(39).name, device.fSignal04.get(39).unit, R.drawable.ico_view_power)
				.setSignalB(device.fSignal04.get(40).name, device.fSignal04.get(40).unit, R.drawable.ico_view_charts)
				.setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea50ktlsi", R.drawable.ico_view_leaf)
				.setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea50ktlsi", R.drawable.ico_view_leaf)
				.setSignalMain(device.fSignal04.get(42).name, device.fSignal04.get(42).unit)
				.setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
					@Override
					public void refreshMain(TextView textMain, TextView unitMain) {
						String name = device.fSignal04.get(42).name;
						String val  = device.fSignal04.get(42).val;
						String unit = device.fSignal04.get(42).unit;
						textMain.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), name, val, unit));
						// The second line shows entry 49's value in parentheses, not a unit.
						unitMain.setText("("+device.fSignal04.get(49).val+")");
					}

					@Override
					public void refreshA(TextView textA, TextView unitA) {
						String val = device.fSignal04.get(39).val;
						double d = ParseDataUtil.convertDouble(val);
						// From 1000 up, the value is divided by 1000 and shown in MWh with two
						// decimals, so 2500 becomes "2.50". Below 1000 the raw string and entry
						// 39's own unit are shown unchanged.
						if (d >= 1000) {
							val = String.format(Locale.CHINA, "%.2f", d / 1000);
							unitA.setText(R.string.mwh);
						}else {
							unitA.setText(device.fSignal04.get(39).unit);
						}
						textA.setText(val);
					}

					@Override
					public void refreshB(TextView textB, TextView unitB) {
						String val = device.fSignal04.get(40).val;
						double d = ParseDataUtil.convertDouble(val);
						if (d >= 1000) {
							val = String.format(Locale.CHINA, "%.2f", d / 1000);
							unitB.setText(R.string.mwh);
						}else {
							// Unlike refreshA, values below 1000 always use the kWh string, not
							// the entry's unit.
							unitB.setText(R.string.kwh);
						}
						textB.setText(val);
					}

					//环保分析计算
					@Override
					public void refreshC(TextView textC, TextView unitC) {
						// Derived from entry 40 times 0.997. For example, 1500 gives 1495.5, which
						// crosses 1000 and so shows "1.50" with "t"; smaller results stay in kg.
						double temp = ParseDataUtil.convertDouble(device.fSignal04.get(40).val) * 0.997;
						//保留两位小数
						if (temp >= 1000) {
							temp /= 1000;
							unitC.setText("t");
						} else {
							unitC.setText(R.string.kg);
						}
						textC.setText(String.format(Locale.CHINA, "%.2f", temp));

					}

					@Override
					public void refreshD(TextView textD, TextView unitD) {
						// Same scaling with a factor of 0.03: 1500 gives "45.00" kg, and tonnes
						// appear only once entry 40 reaches about 33,334.
						double temp = ParseDataUtil.convertDouble(device.fSignal04.get(40).val) * 0.03;
						//保留两位小数
						if (temp >= 1000) {
							temp /= 1000;
							unitD.setText("t");
						} else {
							unitD.setText(R.string.kg);
						}
						textD.setText(String.format(Locale.CHINA, "%.2f", temp));
					}
				}).create();
	}

}
