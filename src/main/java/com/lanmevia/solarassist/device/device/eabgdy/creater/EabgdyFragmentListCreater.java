/*
 * Supplies the three pages for this device type in pager order: an overview, the real-time page
 * and the setting page. The overview is assembled with FragmentDeviceMainOverview.Builder from
 * device.fSignal04. Entries 0 to 3 become four small tiles and entry 5 the main line, so that list
 * must hold at least six entries; entry 4 is not shown.
 */
package com.lanmevia.solarassist.device.device.eabgdy.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.eabgdy.fragment.EabgdyRealTimeFragment;
import com.lanmevia.solarassist.device.device.eabgdy.fragment.EabgdySettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EabgdyFragmentListCreater extends FragmentListCreater {

	/**
	 * 返回显示的Fragment
	 */
	@Override
	public List<Fragment> getFragmentList(SolarDevice device, Context context) {
		// List order is page order, so it must line up with the titles the pager adapter indexes.
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(createOverViewFragment(device, context));
		list.add(new EabgdyRealTimeFragment());
		list.add(new EabgdySettingFragment());
		return list;
	}
		/**
		 * 返回概览Fragment
		 * */

	private FragmentDeviceMainOverview createOverViewFragment(SolarDevice device, Context context) {
		// Every tile uses the same power icon; only the name and unit differ.
		return new FragmentDeviceMainOverview.Builder()
				.setSignalA(device.fSignal04.get(0).name,device.fSignal04.get(0).unit, R.drawable.ico_view_power)
				.setSignalB(device.fSignal04.get(1).name,device.fSignal04.get(1).unit, R.drawable.ico_view_power)
				.setSignalC(device.fSignal04.get(2).name,device.fSignal04.get(2).unit, R.drawable.ico_view_power)
				.setSignalD(device.fSignal04.get(3).name, device.fSignal04.get(3).unit,R.drawable.ico_view_power)
				.setSignalMain(device.fSignal04.get(5).name, device.fSignal04.get(5).unit)
				.setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
					@Override
					public void refreshA(TextView view, TextView text) {
						view.setText(device.fSignal04.get(0x00).val);
						text.setText(device.fSignal04.get(0x00).unit);
					}

					@Override
					public void refreshB(TextView view, TextView text) {
						view.setText(device.fSignal04.get(0x01).val);
						text.setText(device.fSignal04.get(0x01).unit);
					}

					@Override
					public void refreshC(TextView view, TextView text) {
						view.setText(device.fSignal04.get(0x02).val);
						text.setText(device.fSignal04.get(0x02).unit);
					}

					@Override
					public void refreshD(TextView view, TextView text) {
						view.setText(device.fSignal04.get(0x03).val);
						text.setText(device.fSignal04.get(0x03).unit);
					}

					@Override
					public void refreshMain(TextView view, TextView text) {
						// The main line fills overview_main_signal with name, value and unit in
						// that order.
						String mstr = device.fSignal04.get(5).name;
						String str = device.fSignal04.get(5).val;
						String str1 = device.fSignal04.get(5).unit;
						view.setText(String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), mstr, str, str1));
					}
				})
				.create();
	}
}
