/*
 * Provides a settings screen whose ten clickable views each trigger one device action. Three of
 * them open a separate settings activity. Five send a fixed 16-bit value to a device address
 * through SolarRequestUtil, with a label string for the request. The last two open a SolarRequest
 * edit dialog so the user can enter a value in minutes for a timer address. The address constants
 * below tie each button to its target, and the bypass buttons share one address and differ only in
 * the value sent.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KBatteryTestActivity;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KRS485Activity;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KTimeSetActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

public class GF10_120KSettingFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;

    /**
     * Addresses passed as the first argument of each request. Address 7 is used by both bypass
     * buttons.
     */
    private final static int ADDRESS_MANUAL_BYPASS_ON_OFF = 7;//设备手动旁路开关机
    private final static int ADDRESS_CANCEL_SHUT_DOWN_COMMAND = 9;//取消关机命令
    private final static int ADDRESS_DEVICE_TIMING_OFF = 11;//定时关机
    private final static int ADDRESS_DEVICE_START_INVERTER_DELAY = 12;//设备启动逆变延时
    private final static int ADDRESS_DEVICE_ON = 18;//设备启动\关机
    private final static int ADDRESS_DEVICE_OFF = 28;//设备正常关机

    /**
     * Empty callback passed to every SolarRequest created here, so a successful timer setting
     * changes nothing on this screen.
     */
    private Runnable mSetSuccessCallback = new Runnable() {//配置成功后的回调,默认什么都不做
        @Override
        public void run() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gf10_120k_setting, container, false);
        mContext = getActivity();
        initView();
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.textview_time).setOnClickListener(this);
        mView.findViewById(R.id.textview_communication).setOnClickListener(this);
        mView.findViewById(R.id.textview_battery).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.textview_bypass_open).setOnClickListener(this);
        mView.findViewById(R.id.textview_bypass_close).setOnClickListener(this);
        mView.findViewById(R.id.textview_timing_open).setOnClickListener(this);
        mView.findViewById(R.id.textview_timing_close).setOnClickListener(this);
        mView.findViewById(R.id.cancel_shut_down_command).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.textview_time) {
            jumpToActivity(mContext, GF10_120KTimeSetActivity.class);//时间设置
        } else if (id == R.id.textview_communication) {
            jumpToActivity(mContext, GF10_120KRS485Activity.class);//通信接口设置
        } else if (id == R.id.textview_battery) {
            jumpToActivity(mContext, GF10_120KBatteryTestActivity.class);//停电池测试功能
        } else if (id == R.id.textview_turnon) {// 开机
            // -1 fits in a short, so the cast keeps it unchanged and sends the 16-bit pattern
            // 0xFFFF.
            int value_reboot = -1;
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON, (short) value_reboot, getString(R.string.fragment_device_main_setting_reboot));
        } else if (id == R.id.textview_turnoff) {//关机
            int value_close = -1;
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_OFF, (short) value_close, getString(R.string.fragment_device_main_setting_close));
        } else if (id == R.id.textview_bypass_open) {// 手动bypass开
            // Both bypass values fit in a short, so the casts are lossless. As 16-bit two's
            // complement, -256 is 0xFF00 and the close value 255 is 0x00FF.
            int value_bypass_on = -256;
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_MANUAL_BYPASS_ON_OFF, (short) value_bypass_on, getString(R.string.fragment_setting_open_manual_bypass));
        } else if (id == R.id.textview_bypass_close) {// 手动bypass关
            int value_bypass_off = 255;
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_MANUAL_BYPASS_ON_OFF, (short) value_bypass_off, getString(R.string.fragment_setting_close_manual_bypass));
        } else if (id == R.id.textview_timing_open) {// 定时开机
            // A new SolarRequest is built on each click, with setHasDefault(true) applied before
            // the dialog opens. The turn-off timer call below differs only in its address, its
            // title and passing 9999 where this one passes 99.
            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(ADDRESS_DEVICE_START_INVERTER_DELAY, mContext.getResources().getString(R.string.activity_gf_set_timer_turnon), 99, 1, 1, "min.");
        } else if (id == R.id.textview_timing_close) {// 定时关机
            new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(ADDRESS_DEVICE_TIMING_OFF, mContext.getResources().getString(R.string.activity_gf_set_timer_turnoff), 9999, 1, 1, "min.");
        } else if (id == R.id.cancel_shut_down_command) {//取消关机命令
            // Sends the same -1 (0xFFFF) value as the turn-on and turn-off buttons, but to address
            // 9.
            int value_cancel_shut_down_command = -1;
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CANCEL_SHUT_DOWN_COMMAND, (short) value_cancel_shut_down_command, getString(R.string.cancel_shut_down_command));
        }

    }

    /**
     * The Intent is built with the passed context, but it is launched through the fragment's own
     * startActivity, so the fragment must be attached to an activity when this runs.
     */
    private void jumpToActivity(Context context, Class<?> cls) {//跳转页面
        Intent intent = new Intent(context, cls);
        startActivity(intent);//启动新的 ACTIVITY
    }
}
