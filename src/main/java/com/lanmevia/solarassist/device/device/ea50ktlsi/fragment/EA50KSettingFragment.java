/*
 * Presents the device settings menu. Each tapped entry either opens a settings activity or sends a
 * command through SolarRequestUtil. setupView routes every entry to onClick, which dispatches on
 * the view id. The engineer entry depends on DeviceManager's current version: it is hidden for 1
 * and shown for 2, and onClick checks the version again before opening it. Restarting the device
 * monitor passes a callback that finishes the host activity.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KCommonSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KNetSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KOtherSetActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KCommonStandActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KRS485Activity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KTimeSetActivity;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

public class EA50KSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Passed as both address arguments of the PowerDerate built for the textview_glje entry.
	 */
	private final static int ADDRESS_GLJE = 40;

	private Context mContext;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ea50ktlsi_setting, container, false);
		mContext = getActivity();
		setupView();
		return mView;
	}

	private void setupView() {
		mView.findViewById(R.id.textview_time).setOnClickListener(this);
		mView.findViewById(R.id.textview_485).setOnClickListener(this);
		mView.findViewById(R.id.textview_net).setOnClickListener(this);
		mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
		mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
		mView.findViewById(R.id.textview_glje).setOnClickListener(this);
		mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
		mView.findViewById(R.id.textview_restart).setOnClickListener(this);
		mView.findViewById(R.id.textview_commen).setOnClickListener(this);
		mView.findViewById(R.id.textview_otherset).setOnClickListener(this);
		mView.findViewById(R.id.textview_standard).setOnClickListener(this);

		// The engineer view is looked up again to set its visibility; the listener set here is the
		// same one already assigned above.
		TextView engineer = (TextView) mView.findViewById(R.id.textview_engineer);
		engineer.setOnClickListener(this);

		DeviceManager deviceManager = DeviceManager.getInstance();
		// A version other than 1 or 2 leaves the visibility defined in the layout unchanged.
		if(deviceManager.getCurrentVersion() == 1){//user
			engineer.setVisibility(View.GONE);
		}else if(deviceManager.getCurrentVersion() == 2){//engineer
			engineer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The turn-on and turn-off entries both write to this address; only the value differs (0x55
	 * for textview_turnon, 0xAA for textview_turnoff).
	 */
	private static final int ADDRESS_DEVICE_ON_OFF = 283;
	/**
	 * Address used by the monitor-restart entry, written with the value 0x55AA.
	 */
	private static final int ADDRESS_RESTART_DEVICE_MONITOR = 291;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_time) {
			startActivity(new Intent(mContext, EA50KTimeSetActivity.class));
		} else if (id == R.id.textview_485) {
			startActivity(new Intent(mContext, EA50KRS485Activity.class));
		} else if (id == R.id.textview_net) {
			startActivity(new Intent(mContext, EA20_50KNetSetActivity.class));
		} else if (id == R.id.textview_turnon) {
			// The last argument is a string resource id, and it differs between the turn-on and
			// turn-off commands.
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF,(short) 0x55, R.string.fragment_device_main_setting_reboot);
		} else if (id == R.id.textview_turnoff) {
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short) 0xAA, R.string.fragment_device_main_setting_close);
		} else if (id == R.id.textview_glje) {
			// Both address arguments are ADDRESS_GLJE; the other numbers are passed to PowerDerate
			// as given.
			PowerDerate powerDerate =  new PowerDerate(3, ADDRESS_GLJE, 1, ADDRESS_GLJE, 100, 0, 100);
			SolarRequestUtil.solarPowerDerate(mContext, powerDerate);
		} else if (id == R.id.textview_engineer) {
			DeviceManager deviceManager = DeviceManager.getInstance();
			// The version is checked again at click time: version 1 gets a toast instead of the
			// engineer activity, and any version other than 1 or 2 does nothing.
			if(deviceManager.getCurrentVersion() == 1){//user
				Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion), Toast.LENGTH_SHORT).show();
			}else if(deviceManager.getCurrentVersion() == 2){//engineer
				startActivity(new Intent(mContext, EA50KEngineerActivity.class));
			}
		} else if (id == R.id.textview_restart) {
			// callback is handed to restartDeviceMonitor so the host activity can be finished;
			// when it runs depends on that method.
			SolarRequestUtil.restartDeviceMonitor(mContext,ADDRESS_RESTART_DEVICE_MONITOR,(short) 0x55AA,callback);
		} else if (id == R.id.textview_commen) {
			startActivity(new Intent(mContext, EA20_50KCommonSetActivity.class));
		} else if (id == R.id.textview_otherset) {
			startActivity(new Intent(mContext, EA20_50KOtherSetActivity.class));
		} else if (id == R.id.textview_standard) {
			startActivity(new Intent(mContext, EA50KCommonStandActivity.class));
		}
	}

	/**
	 * Finishes the activity hosting this fragment, so getActivity() must still return that
	 * activity when this runs.
	 */
	final Runnable callback = new Runnable() {

		@Override
		public void run() {
			getActivity().finish();
		}
	};
}
