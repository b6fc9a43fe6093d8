/*
 * Shows a live overview of the current solar device: a main reading, four signal tiles, a
 * running-state label and an alarm banner, all read from the device's fSignal04 map by fixed keys.
 * onCreateView inflates the layout, binds the views, fills in static names and icons and
 * subscribes to device state notifications. onStart then posts a runnable that repaints every
 * value and reposts itself every 2000 ms until onStop removes it. The state listener switches
 * between the loading/retry panel and the data panel, and calls connect again when no data
 * arrives. onDestroy clears the device's listeners and stops the device.
 */
package com.lanmevia.solarassist.device.device.hornet.fragment;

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

public class HornetOverViewFragment extends Fragment {
    private Context mContext;
    private View mView;
    /**
     * Data panel, shown once the listener reports STATE_IN_DATA; bindAlarmInfo colours its
     * background by alarm state.
     */
    private LinearLayout mLayoutState;
    /**
     * Loading/failure panel, visible from setupData until the listener reports STATE_IN_DATA.
     */
    private LinearLayout mLayoutNoData;
    private TextView mTextStateTip;
    private TextView mTextRetry;
    private TextView mTextDeviceState;
    private TextView mTextAlarm;
    private TextView mTextRunningState;
    private TextView mTextSignalMain;
    private TextView mTextSignalA;
    private TextView mTextSignalB;
    private TextView mTextSignalC;
    private TextView mTextSignalD;
    private TextView mTextSignalAUnit;
    private TextView mTextSignalBUnit;
    private TextView mTextSignalCUnit;
    private TextView mTextSignalDUnit;
    private TextView mTextSignalAName;
    private TextView mTextSignalBName;
    private TextView mTextSignalCName;
    private TextView mTextSignalDName;
    private ImageView mImageSignalA;
    private ImageView mImageSignalB;
    private ImageView mImageSignalC;
    private ImageView mImageSignalD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is attached by the fragment
        // machinery, not by the inflater.
        mView = inflater.inflate(R.layout.fragment_device_main_overview, container, false);
        // setupView must run first, since setupData writes into the views it looks up.
        setupView();
        setupData();
        return mView;
    }

    private void setupView() {
        // Kept for resource lookups in the refresh methods and in the state listener, which run
        // after creation.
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
        //noinspection ConstantConditions
        SolarDevice device = DeviceManager.getInstance().getDevice();
        // The tile keys set here (393, 394, 387, 399) are the same keys refreshA to refreshD read
        // values from; changing one side alone would put a value under the wrong label.
        mTextSignalAName.setText(device.fSignal04.get(393).name);
        mImageSignalA.setImageResource(R.drawable.ico_view_power);
        mTextSignalBName.setText(device.fSignal04.get(394).name);
        mImageSignalB.setImageResource(R.drawable.ico_view_charts);
        mTextSignalCName.setText(device.fSignal04.get(387).name);
        mImageSignalC.setImageResource(R.drawable.ico_view_leaf);
        mTextSignalDName.setText(device.fSignal04.get(399).name);
        mImageSignalD.setImageResource(R.drawable.ico_view_leaf);

        // Placeholder main line built from key 512's name and unit with the value "0"; on the
        // first refresh refreshMain replaces it with key 387's name, value and unit in the same
        // name, value, unit order.
        String signalText = String.format(Locale.CHINA, mContext.getResources().getString(R.string.overview_main_signal),
                device.fSignal04.get(512).name, "0", device.fSignal04.get(512).unit);
        mTextSignalMain.setText(signalText);

        // Starts in the loading state with retry hidden; the data panel stays hidden until the
        // listener says data is in.
        mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
        mTextRetry.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mLayoutState.setVisibility(View.GONE);

        if (device != null) {
            // Registered here and removed only in onDestroy through
            // clearOnDeviceStateNotifyListener.
            device.addOnDeviceStateNotifyListener(mDeviceStateNotifyListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first repaint comes 20 ms after start; the runnable then reschedules itself.
        mView.postDelayed(mRefreshRunnable, 20);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending repaint so no refresh runs while stopped; onStart restarts the
        // chain.
        mView.removeCallbacks(mRefreshRunnable);
    }
    /**
     * Writes key 512's value in parentheses into the running-state label, or an empty string when
     * it is null, "" or "N/A"; for example "Running" becomes "(Running)". The main line itself
     * uses key 387.
     */
    public void refreshMain(SolarDevice device, TextView main, TextView textView) {
        String state = device.fSignal04.get(512).val;
        if (state == null || state.equals("") || state.equals("N/A")) {
            textView.setText("");
        } else {
            textView.setText("(" + state + ")");
        }
        String name = device.fSignal04.get(387).name;
        String value = device.fSignal04.get(387).val;
        String unit = device.fSignal04.get(387).unit;
        String mainSignal = String.format(Locale.CHINA, mContext.getResources().getString(R.string.overview_main_signal),
                name, value, unit);
        main.setText(mainSignal);
    }
    /**
     * Values of 1000 or more are divided by 1000, shown with two decimals and the mwh string:
     * "1234.5" gives 1.2345, shown as "1.23". Smaller values keep the raw string and the signal's
     * own unit.
     */
    public void refreshA(SolarDevice device, TextView a, TextView aUnit) {
        String value = device.fSignal04.get(393).val;
        //noinspection ConstantConditions
        double dValue = ParseDataUtil.convertDouble(value);
        if (dValue >= 1000) {
            dValue /= 1000;
            value = String.format(Locale.CHINA, "%.2f", dValue);
            aUnit.setText(R.string.mwh);
        } else {
            aUnit.setText(device.fSignal04.get(393).unit);
        }
        a.setText(value);
    }
    /**
     * Same scaling as refreshA, but below 1000 the unit is always the fixed kwh string rather than
     * the signal's unit.
     */
    public void refreshB(SolarDevice device, TextView b, TextView bUnit) {
        String value = device.fSignal04.get(394).val;
        //noinspection ConstantConditions
        double dValue = ParseDataUtil.convertDouble(value);
        if (dValue >= 1000) {
            dValue /= 1000;
            value = String.format(Locale.CHINA, "%.2f", dValue);
            bUnit.setText(R.string.mwh);
        } else {
            bUnit.setText(R.string.kwh);
        }
        b.setText(value);
    }

    /**
     * Shown as received, with no scaling or parsing.
     */
    public void refreshC(SolarDevice device, TextView c, TextView cUnit) {
        String value = device.fSignal04.get(387).val;
        c.setText(value);
        cUnit.setText(device.fSignal04.get(387).unit);
    }

    /**
     * Shown as received, with no scaling or parsing.
     */
    public void refreshD(SolarDevice device, TextView d, TextView dUnit) {
        String value = device.fSignal04.get(399).val;
        d.setText(value);
        dUnit.setText(device.fSignal04.get(399).unit);
    }

    /**
     * 绑定告警信息
     */
    private void bindAlarmInfo(SolarDevice device) {

        // Starts as an alarm; only the quiet case below clears it.
        boolean isAlarm = true;
        String alarmInfo = device.fSignal04.get(536).val;
        String runState = device.fSignal04.get(535).val;
        //noinspection ConstantConditions
        int state = device.fSignal04.get(535).enumValue;
        // Three cases: key 535's enum is 0 and the alarm text is null, "" or "N/A", which gives a
        // normal banner with the no-warning text; enum 0 with alarm text, which gives an alarm
        // banner showing that text; any other enum, which gives an alarm banner showing key 535's
        // value text.
        if (state == 0) {
            //noinspection ConstantConditions
            if ((alarmInfo == null) || ("".equals(alarmInfo)) || ("N/A".equals(alarmInfo))) {
                alarmInfo = mContext.getResources().getString(R.string.fragment_device_overview_notwarn);
                isAlarm = false;
            }
        } else {
            alarmInfo = runState;
        }
        if (isAlarm) {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_system_warn));
            // Removes the left icon the normal branch sets, so moving from normal to alarm does
            // not leave it showing.
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_alerm);
        } else {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_normal));
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_view_well, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_normal);
        }
        mTextAlarm.setText(alarmInfo);
    }

    /**
     * Repaints the main line, all four tiles and the alarm banner from the device's current values
     * on each run, and runs on the view's thread.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            SolarDevice device = DeviceManager.getInstance().getDevice();
            refreshMain(device, mTextSignalMain, mTextRunningState);
            refreshA(device, mTextSignalA, mTextSignalAUnit);
            refreshB(device, mTextSignalB, mTextSignalBUnit);
            refreshC(device, mTextSignalC, mTextSignalCUnit);
            refreshD(device, mTextSignalD, mTextSignalDUnit);
            bindAlarmInfo(device);
            // Reposts itself every 2000 ms; the chain ends only when onStop calls removeCallbacks.
            mView.postDelayed(this, 2000);
        }
    };

    @Override
    public void onDestroy() {
        // The device is stopped only here, not in onStop, so it keeps running while the fragment
        // is stopped but not destroyed.
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d("DeviceMainOverview", "onDestroy: device stop");
            device.clearOnDeviceStateNotifyListener();
            device.stop();
        }
        super.onDestroy();
    }

    private final SolarDevice.OnDeviceStateNotifyListener mDeviceStateNotifyListener = new SolarDevice.OnDeviceStateNotifyListener() {
        @Override
        public void onDeviceStateNotify(int state) {
            // Back to the loading panel, as on creation.
            if (state == SolarDevice.STATE_BEGIN) {
                mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
                mTextRetry.setVisibility(View.GONE);
                mLayoutNoData.setVisibility(View.VISIBLE);
                mLayoutState.setVisibility(View.GONE);
            } else if (state == SolarDevice.STATE_NO_DATA) {
                // Shows the read-failed text and the retry label, keeping the data panel hidden.
                mTextStateTip.setText(mContext.getResources().getString(R.string.activity_read_failed));
                mTextRetry.setVisibility(View.VISIBLE);
                mLayoutNoData.setVisibility(View.VISIBLE);
                mLayoutState.setVisibility(View.GONE);
                SolarDevice device = DeviceManager.getInstance().getDevice();
                if (device != null){
                    // Tries to reconnect each time no data is reported; any exception is logged
                    // and swallowed so the listener does not throw.
                    try {
                        device.connect();
                    } catch (Exception e) {
                        Log.e("FragmentMain", "Exception e : " + e.toString());
                    }
                }
            } else if (state == SolarDevice.STATE_IN_DATA) {
                // Swaps the loading panel for the data panel; the values in it come from the
                // refresh runnable, not from this listener.
                mLayoutNoData.setVisibility(View.GONE);
                mLayoutState.setVisibility(View.VISIBLE);
            } else if (state == SolarDevice.STATE_IN_DATA_NOT_ALL) {
                // Partial data only logs; both panels keep their current visibility.
                Log.w("FragmentMain", "state : 4");
            }
        }
    };

}
