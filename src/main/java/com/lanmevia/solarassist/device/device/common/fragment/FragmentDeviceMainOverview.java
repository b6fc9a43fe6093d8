/*
 * Shows a device overview screen: a main reading, four signals A to D with names, icons, values
 * and units, a device-state banner with an alarm count, and a loading or failed panel. Builder
 * collects signal settings into a shared OverViewParam, and create() hands it to a new fragment.
 * onCreateView binds the views, fills the labels from those settings and registers a state
 * listener on the current device. Between onStart and onStop a runnable repeats every 2 seconds:
 * it asks the OnDataRefresh callback to fill the value views and redraws the alarm count.
 * onDestroy detaches the callback and stops the device.
 */
package com.lanmevia.solarassist.device.device.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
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
import com.lanmevia.solarassist.device.device.common.activity.WarningRecordActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Locale;

/**
 * 概览
 */

public class FragmentDeviceMainOverview extends Fragment implements View.OnClickListener {
    /**
     * Taken from getActivity() in setupView, which runs before setupData registers the state
     * listener, so the listener and the alarm binding can read resources through it.
     */
    private Context mContext;

    // 4个设备信号
    private LinearLayout mLayoutState; // 设备状态显示
    private LinearLayout mLayoutNoData; // 无数据显示
    private TextView mTextStateTip; // 无数据提示
    private TextView mTextRetry; // 重试按钮
    private TextView mTextAlarm; // 警告信息
    private TextView mTextDeviceState; // 设备运行状态
    private TextView mTextRunningState; // 运行状态
    private TextView mTextSignalAName; // 信号A的名称
    private TextView mTextSignalBName;// 信号B的名称
    private TextView mTextSignalCName; // 信号C的名称
    private TextView mTextSignalDName; // 信号D的名称
    private TextView mTextSignalMain; // 主要信号
    private TextView mTextSignalA; // 信号A的数值
    private TextView mTextSignalB;// 信号B的数值
    private TextView mTextSignalC; // 信号C的数值
    private TextView mTextSignalD; // 信号D的数值
    private TextView mTextSignalAUnit; // 信号A的单位
    private TextView mTextSignalBUnit; // 信号B的单位
    private TextView mTextSignalCUnit; // 信号C的单位
    private TextView mTextSignalDUnit; // 信号D的单位
    private ImageView mImageSignalA; // 图标A
    private ImageView mImageSignalB; // 图标B
    private ImageView mImageSignalC; // 图标C
    private ImageView mImageSignalD; // 图标D

    /**
     * Set through OverViewParam.apply in Builder.create() before the view is built; setupData
     * reads main, a, b, c and d from it with no null checks, so every signal must be configured.
     */
    private OverViewParam mParams;

    // 数据刷新
    public interface OnDataRefresh {
        /**
         * Each method receives the views to write into, and the fragment never reads the values
         * back; refreshMain gets the main value text and the running-state text, and refreshA to
         * refreshD each get one value view and its unit view.
         */
        void refreshMain(TextView mainTextSignalMain, TextView running);

        void refreshA(TextView textSignalAValue, TextView unit);

        void refreshB(TextView textSignalAValue, TextView unit);

        void refreshC(TextView textSignalAValue, TextView unit);

        void refreshD(TextView textSignalAValue, TextView unit);
    }

    /**
     * When null, the periodic refresh skips the value updates but still redraws the alarm count.
     */
    private OnDataRefresh mOnDataRefresh;
    /**
     * Root of the inflated layout; the refresh runnable is also posted to it, so the loop can only
     * start after onCreateView has run.
     */
    private View mView;
    // 设备状态监听
    private final SolarDevice.OnDeviceStateNotifyListener mDeviceStateNotifyListener = new SolarDevice.OnDeviceStateNotifyListener() {
        @Override
        public void onDeviceStateNotify(int state) {
            // State 1 shows the same loading panel that setupData sets up at the start: the tip
            // text is set, retry is hidden, the no-data panel is shown and the state banner is
            // hidden.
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
                // State 2 (read failed) shows the retry text and also tries to reconnect at once,
                // off the UI thread (a socket may not be opened on it).
                final SolarDevice device = DeviceManager.getInstance().getDevice();
                if (device != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each arrival of state 2 starts a new thread with a fresh connect
                                // attempt, and a failure is only logged.
                                device.connect();
                            } catch (Exception e) {
                                Log.e("FragmentMain", "Exception e : " + e.toString());
                            }
                        }
                    }).start();
                }
            } else if (state == 3) {
                // State 3 is the only branch that reveals the state banner; the values behind it
                // keep whatever the refresh loop last wrote.
                mLayoutNoData.setVisibility(View.GONE);
                mLayoutState.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                // State 4 changes nothing on screen, and any other value is ignored.
                Log.w("FragmentMain", "state : 4");
            }
        }
    };
    /**
     * Self-rescheduling loop: each run updates the views and then posts itself again on mView, so
     * it keeps repeating until onStop removes it.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnDataRefresh != null) {
                mOnDataRefresh.refreshMain(mTextSignalMain, mTextRunningState);
                mOnDataRefresh.refreshA(mTextSignalA, mTextSignalAUnit);
                mOnDataRefresh.refreshB(mTextSignalB, mTextSignalBUnit);
                mOnDataRefresh.refreshC(mTextSignalC, mTextSignalCUnit);
                mOnDataRefresh.refreshD(mTextSignalD, mTextSignalDUnit);
            }
            // The device is looked up again on every run rather than cached; when none is
            // returned, the banner keeps its last alarm state.
            SolarDevice device = DeviceManager.getInstance().getDevice();
            if (device != null) {
                bindAlarmCount(device.getAlertCount());
            }
            // Posting at the end makes the 2000 ms gap count from the end of this run, so a slow
            // refresh pushes the next one back.
            mView.postDelayed(this, 2000);
        }
    };

    public FragmentDeviceMainOverview() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_device_main_overview, container, false);
        setupView();
        // setupView must run first, because setupData writes into the views it finds and reads the
        // mContext it sets.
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
        mTextAlarm.setOnClickListener(this);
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
        mTextSignalAName.setText(mParams.a.name);
        mTextSignalBName.setText(mParams.b.name);
        mTextSignalCName.setText(mParams.c.name);
        mTextSignalDName.setText(mParams.d.name);

        mImageSignalA.setImageResource(mParams.a.rsid);
        mImageSignalB.setImageResource(mParams.b.rsid);
        mImageSignalC.setImageResource(mParams.c.rsid);
        mImageSignalD.setImageResource(mParams.d.rsid);

        // The main line is filled from a resource pattern with the name, the value and the unit;
        // the value starts as "0" until refreshMain overwrites this view.
        String tip = String.format(Locale.CHINA, mContext.getResources().getString(R.string.overview_main_signal), mParams.main.name, "0", mParams.main.unit);
        mTextSignalMain.setText(tip);

        // 初始值
        mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
        mTextRetry.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mLayoutState.setVisibility(View.GONE);

        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            // The listener is registered only if a device exists when the view is created; if none
            // does, no state change arrives and the panel stays on loading.
            device.addOnDeviceStateNotifyListener(mDeviceStateNotifyListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first run is posted after only 20 ms so values show soon after the fragment starts,
        // and from then on it keeps its 2 s pace.
        mView.postDelayed(mRefreshRunnable, 20);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because run() posts itself again, the loop would go on after the fragment stops if this
        // callback were not removed.
        mView.removeCallbacks(mRefreshRunnable);
    }

    /**
     * 显示警告信息
     *
     * @param count 警告数量
     */
    private void bindAlarmCount(int count) {
        // There are three cases: 0 shows the normal text, icon and color; 1 to 99 shows the
        // number, so 7 becomes "7 " followed by the count label; above 99, for example 150, one
        // fixed string replaces the number.
        if (count == 0) {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_normal));
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_view_well, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_normal);
            mTextAlarm.setText(mContext.getResources().getString(R.string.fragment_device_overview_notwarn));
        } else {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_system_warn));
            // Passing 0 in all four positions clears the icon set by the normal branch, since the
            // same view switches between both states.
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_alerm);
            String text;
            if (count > 99) {
                text = mContext.getResources().getString(R.string.fragment_device_overview_99);
            } else {
                text = count + " " + mContext.getResources().getString(R.string.fragment_device_overview_number);
            }
            mTextAlarm.setText(text);
        }
    }

    // ---------------------- 事件 ---------------------------
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the alarm text registers this listener, so its id is the only one handled, and a
        // click opens the warning record screen.
        if (v.getId() == R.id.textview_alerm) {
            intent.setClass(mContext, WarningRecordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置数据
     *
     * @param params 设置界面上的各个数据
     */
    public void setParams(OverViewParam params) {
        // Stores the reference, so later setter calls on the same OverViewParam object are seen by
        // this fragment.
        mParams = params;
    }

    // 资料刷新
    public void addOnDataRefreshListener(OnDataRefresh dataRefresh) {
        // Replaces any earlier callback, so only one is kept.
        mOnDataRefresh = dataRefresh;
    }

    // 释放
    @Override
    public void onDestroy() {
        // Clears the callback both here and in the Builder's shared params, so neither of them
        // keeps a reference to it.
        mOnDataRefresh = null;
        Builder.params.onDataRefresh = null;

        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d("DeviceMainOverview", "onDestroy: device stop");
            // Detaches the device's state listeners and stops the device, which ties the device's
            // run to this fragment's lifetime.
            device.clearOnDeviceStateNotifyListener();
            device.stop();
        }
        super.onDestroy();
    }

    // 构造
    public static class Builder {
        /**
         * Static, so every Builder shares it: each new Builder() replaces it, while a fragment
         * created earlier keeps its reference to the old object.
         */
        private static OverViewParam params;

        public Builder() {
            params = new OverViewParam();
        }

        /**
         * Sets no icon, because setupData uses only the main signal's name and unit.
         */
        public Builder setSignalMain(String name, String unit) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            params.main = signal;
            return this;
        }

        /**
         * Each setter builds a fresh SolarSignal, so calling the same setter twice keeps only the
         * last values.
         */
        public Builder setSignalA(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.a = signal;
            return this;
        }

        public Builder setSignalB(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.b = signal;
            return this;
        }

        public Builder setSignalC(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.c = signal;
            return this;
        }

        public Builder setSignalD(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.d = signal;
            return this;
        }

        public Builder setOnDataRefresh(OnDataRefresh dataRefresh) {
            params.onDataRefresh = dataRefresh;
            return this;
        }

        /**
         * Hands the current shared params to the new fragment and installs their callback; call
         * every setter first, because setupData later reads each signal.
         */
        public FragmentDeviceMainOverview create() {
            FragmentDeviceMainOverview overview = new FragmentDeviceMainOverview();
            params.apply(overview);
            overview.addOnDataRefreshListener(params.onDataRefresh);
            return overview;
        }
    }
}
