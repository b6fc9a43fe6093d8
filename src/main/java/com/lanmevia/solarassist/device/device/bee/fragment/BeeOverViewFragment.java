/*
 * Shows a summary of the current device: a headline value with a running-state suffix, four value
 * tiles and an alarm banner, all read from the device's fSignal04 map by fixed integer keys.
 * onCreateView looks up the views first. setupData then fills in tile names and icons, shows a
 * loading placeholder and registers a state listener that switches between the placeholder, a
 * retry message and the state layout. From onStart until onStop, a runnable rereads the map every
 * 2000 ms and rewrites values, units and the alarm banner. onDestroy clears the device's state
 * listeners and stops the device.
 */
package com.lanmevia.solarassist.device.device.bee.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.Locale;

/**
 * 功能：实时数据-固定数据项
 */
public class BeeOverViewFragment extends Fragment {

    /**
     * Root of the inflated layout; also used to post and remove the refresh runnable, so that
     * runnable runs on the UI thread.
     */
    private View mView;
    /**
     * Set from getActivity() in setupView and used afterwards to read resource strings, including
     * inside the listener and runnable callbacks.
     */
    private Context mContext;

    /**
     * Placeholder layout shown while loading or after a failed read; it is always toggled opposite
     * to mLayoutState.
     */
    private LinearLayout mLayoutNoData;
    private TextView mTextStateTip;
    private TextView mTextRetry;
    private LinearLayout mLayoutState;
    private TextView mTextDeviceState;
    private TextView mTextAlarm;
    private TextView mTextRunningState;
    /**
     * Headline text, built from the overview_main_signal format with a name, a value and a unit.
     */
    private TextView mTextSignalMain;

    // Set the value of each view
    private TextView mTextSignalA;
    private TextView mTextSignalB;
    private TextView mTextSignalC;
    private TextView mTextSignalD;
    /**
     * Unit views; for A and B the unit switches to the mwh string once the value reaches 1000.
     */
    private TextView mTextSignalAUnit;
    private TextView mTextSignalBUnit;
    private TextView mTextSignalCUnit;
    private TextView mTextSignalDUnit;
    // Set the name of each view
    private TextView mTextSignalAName;
    private TextView mTextSignalBName;
    private TextView mTextSignalCName;
    private TextView mTextSignalDName;
    // Set the image of each view
    private ImageView mImageSignalA;
    private ImageView mImageSignalB;
    private ImageView mImageSignalC;
    private ImageView mImageSignalD;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_device_main_overview, container, false);
        // setupView must run before setupData, because setupData writes to the view fields that
        // setupView assigns.
        setupView();
        setupData();
        return mView;
    }

    private void setupView() {
        mContext = getActivity();
        mLayoutState = (LinearLayout) mView.findViewById(R.id.layout_state);
        mLayoutNoData = (LinearLayout) mView.findViewById(R.id.layout_nodata);
        mTextStateTip = (TextView) mView.findViewById(R.id.textview_state_tip);
        mTextRetry = (TextView) mView.findViewById(R.id.textview_retry);
        mTextDeviceState = (TextView) mView.findViewById(R.id.textview_device_state);
        mTextAlarm = (TextView) mView.findViewById(R.id.textview_alerm);
        mTextRunningState = (TextView) mView.findViewById(R.id.textview_running_state);
        mTextSignalMain = (TextView) mView.findViewById(R.id.textview_signal_main);
        mTextSignalA = (TextView) mView.findViewById(R.id.textview_signal_a);
        mTextSignalB = (TextView) mView.findViewById(R.id.textview_signal_b);
        mTextSignalC = (TextView) mView.findViewById(R.id.textview_signal_c);
        mTextSignalD = (TextView) mView.findViewById(R.id.textview_signal_d);
        mTextSignalAUnit = (TextView) mView.findViewById(R.id.textview_signal_a_unit);
        mTextSignalBUnit = (TextView) mView.findViewById(R.id.textview_signal_b_unit);
        mTextSignalCUnit = (TextView) mView.findViewById(R.id.textview_signal_c_unit);
        mTextSignalDUnit = (TextView) mView.findViewById(R.id.textview_signal_d_unit);

        mTextSignalAName = (TextView) mView.findViewById(R.id.textview_signal_a_name);
        mTextSignalBName = (TextView) mView.findViewById(R.id.textview_signal_b_name);
        mTextSignalCName = (TextView) mView.findViewById(R.id.textview_signal_c_name);
        mTextSignalDName = (TextView) mView.findViewById(R.id.textview_signal_d_name);

        mImageSignalA = (ImageView) mView.findViewById(R.id.imageview_signal_a);
        mImageSignalB = (ImageView) mView.findViewById(R.id.imageview_signal_b);
        mImageSignalC = (ImageView) mView.findViewById(R.id.imageview_signal_c);
        mImageSignalD = (ImageView) mView.findViewById(R.id.imageview_signal_d);
    }

    private void setupData() {
        // Each tile reads its name here and its value in refreshA to refreshD from the same map
        // key (274, 275, 268, 279), so each label stays paired with its value.
        SolarDevice mDevice = DeviceManager.getInstance().getDevice();

        mTextSignalAName.setText(mDevice.fSignal04.get(274).name);
        mImageSignalA.setImageResource(R.drawable.ico_view_power);
        mTextSignalBName.setText(mDevice.fSignal04.get(275).name);
        mImageSignalB.setImageResource(R.drawable.ico_view_charts);
        mContext.getResources().getString(R.string.fragment_main_co2);
        mTextSignalCName.setText(mDevice.fSignal04.get(268).name);
        mImageSignalC.setImageResource(R.drawable.ico_view_leaf);
        mContext.getResources().getString(R.string.fragment_main_so2);
        mTextSignalDName.setText(mDevice.fSignal04.get(279).name);
        mImageSignalD.setImageResource(R.drawable.ico_view_leaf);
        // Until refreshMain first runs, the headline shows key 287's name and unit with the
        // literal value "0". After that, refreshMain writes key 268 into it.
        String signalMain = String.format(Locale.CHINA, mContext.getResources().getString(R.string.overview_main_signal),
                mDevice.fSignal04.get(287).name, "0", mDevice.fSignal04.get(287).unit);
        mTextSignalMain.setText(signalMain);
        // Starts in the same view state as listener state 1: loading text, no retry link,
        // placeholder visible.
        mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
        mTextRetry.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mLayoutState.setVisibility(View.GONE);

        // From here on, device state notifications drive which of the placeholder and the state
        // layout is visible.
        if (mDevice != null) {
            mDevice.addOnDeviceStateNotifyListener(mDeviceStateNotifyListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // First refresh runs 20 ms after start; after that the runnable reposts itself every 2000
        // ms.
        mView.postDelayed(mRefreshRunnable, 20);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Needed because the runnable reposts itself; without removal the chain would keep
        // updating views after the fragment stops.
        mView.removeCallbacks(mRefreshRunnable);
    }

    /**
     * State 1 shows loading; 2 shows the read-failed text with a retry link and tries to
     * reconnect; 3 hides the placeholder and shows the state layout; 4 is only logged; any other
     * value changes nothing.
     */
    private final SolarDevice.OnDeviceStateNotifyListener mDeviceStateNotifyListener = new SolarDevice.OnDeviceStateNotifyListener() {
        @Override
        public void onDeviceStateNotify(int state) {
            if (state == 1) {
                mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
                mTextRetry.setVisibility(View.GONE);
                mLayoutNoData.setVisibility(View.VISIBLE);
                mLayoutState.setVisibility(View.GONE);
            } else if (state == 2) {
                mTextStateTip.setText(mContext.getResources().getString(R.string.activity_read_failed));
                mTextRetry.setVisibility(View.VISIBLE);
                mLayoutNoData.setVisibility(View.VISIBLE);
                mLayoutState.setVisibility(View.GONE);
                final SolarDevice device = DeviceManager.getInstance().getDevice();
                if (device != null) {
                    try {
                        // The reconnect attempt is wrapped so that any exception is logged and not
                        // thrown out of the notification callback.
                        device.connect();
                    } catch (Exception e) {
                        Log.e("FragmentMain", "Exception e : " + e.toString());
                    }
                }
            } else if (state == 3) {
                mLayoutNoData.setVisibility(View.GONE);
                mLayoutState.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                Log.w("FragmentMain", "state : 4");
            }
        }
    };

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The device is fetched again on every tick rather than cached, so each pass reads
            // from whatever DeviceManager currently returns.
            SolarDevice device = DeviceManager.getInstance().getDevice();
            refreshMain(device, mTextSignalMain, mTextRunningState);
            refreshA(device, mTextSignalA, mTextSignalAUnit);
            refreshB(device, mTextSignalB, mTextSignalBUnit);
            refreshC(device, mTextSignalC, mTextSignalCUnit);
            refreshD(device, mTextSignalD, mTextSignalDUnit);
            bindAlarmInfo(device);
            // Reposted after the work is done, so the 2000 ms gap is measured from the end of each
            // pass.
            mView.postDelayed(this, 2000);
        }
    };

    /**
     * Writes key 287's value in parentheses after the running-state label unless it is null, empty
     * or "N/A", in which case the label is cleared. It then rebuilds the headline from key 268's
     * name, value and unit.
     */
    public void refreshMain(final SolarDevice device,TextView mainValueView, TextView operateModeView) {
        String operateMode = device.fSignal04.get(287).val;
        if (operateMode != null && !operateMode.equals("") && !operateMode.equals("N/A")) {
            operateModeView.setText("("+operateMode+")");
        } else {
            operateModeView.setText("");
        }
        String name = device.fSignal04.get(268).name;
        String val = device.fSignal04.get(268).val;
        String unit = device.fSignal04.get(268).unit;
        mainValueView.setText(String.format(Locale.CHINA, mContext.getResources().getString(R.string.overview_main_signal), name, val, unit));
    }

    /**
     * Parses key 274's value. At 1000 or above, the value is divided by 1000, shown with two
     * decimals and given the mwh unit; for example "1534" becomes "1.53". Below 1000, the raw
     * string and the map's own unit are shown.
     */
    public void refreshA(final SolarDevice device, TextView signalAView, TextView signalAUnit) {
        String signalA = device.fSignal04.get(274).val;
        double signalADou = ParseDataUtil.convertDouble(signalA);
        if (signalADou >= 1000) {
            signalA = String.format(Locale.CHINA, "%.2f", signalADou/1000.00);
            signalAUnit.setText(R.string.mwh);
        } else {
            signalAUnit.setText(device.fSignal04.get(274).unit);
        }
        signalAView.setText(signalA);
    }

    /**
     * Same scaling as refreshA for key 275, except that below 1000 the unit is the fixed kwh
     * string rather than the map's unit; "999.9" therefore stays as "999.9" kWh.
     */
    public void refreshB(final SolarDevice device, TextView signalBView, TextView signalBUnit) {
        String signalBValue = device.fSignal04.get(275).val;
        double singalBDou = ParseDataUtil.convertDouble(signalBValue);
        if (singalBDou >= 1000) {
            signalBValue = String.format(Locale.CHINA, "%.2f", singalBDou/1000.00);
            signalBUnit.setText(R.string.mwh);
        } else {
            signalBUnit.setText(R.string.kwh);
        }
        signalBView.setText(signalBValue);
    }

    /**
     * C and D copy the raw value and unit straight from the map, with no scaling.
     */
    public void refreshC(final SolarDevice device, TextView signalCView, TextView signalCUnit) {
        signalCView.setText(device.fSignal04.get(268).val);
        signalCUnit.setText(device.fSignal04.get(268).unit);
    }

    public void refreshD(final SolarDevice device, TextView signalDView, TextView signalDUnit) {
        signalDView.setText(device.fSignal04.get(279).val);
        signalDUnit.setText(device.fSignal04.get(279).unit);
    }

    /**
     * If key 299's enumValue is non-zero, key 299's text is shown as a warning. If it is 0, a
     * non-empty key 297 value is shown as a warning; an empty or null one shows the not-warn text
     * with the normal style. For example, enumValue 0 with an empty 297 value gives the normal
     * background and the well icon.
     */
    private void bindAlarmInfo(final SolarDevice device) {
        boolean hasWarn = false;
        String warn = device.fSignal04.get(297).val;
        String alarm = device.fSignal04.get(299).val;
        int mainResult = device.fSignal04.get(299).enumValue;
        if (mainResult == 0) {
            if (warn != null && !"".equals(warn)) {
                hasWarn = true;
            } else {
                warn = mContext.getResources().getString(R.string.fragment_device_overview_notwarn);
            }
        } else {
            hasWarn = true;
            warn = alarm;
        }
        if (hasWarn) {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_system_warn));
            // The warning style removes the compound icon; the normal branch puts ico_view_well on
            // the left instead.
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_alerm);
        } else {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_normal));
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_view_well, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_normal);
        }
        mTextAlarm.setText(warn);
    }

    @Override
    public void onDestroy() {
        // On destroy, the device shared through DeviceManager has its state listeners cleared and
        // is stopped.
        SolarDevice mDevice = DeviceManager.getInstance().getDevice();
        if (mDevice != null) {
            Log.d("DeviceMainOverview", "onDestroy: device stop");
            mDevice.clearOnDeviceStateNotifyListener();
            mDevice.stop();
        }
        super.onDestroy();
    }
}
