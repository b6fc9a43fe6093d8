/*
 * Settings screen that turns taps on eight views into device actions. onClick sends three of them
 * to setting activities. Three others call sendCommand, which sends a fixed address with a message
 * resource through SolarRequestUtil. The last two open an edit dialog through a new SolarRequest
 * for the scheduled power-on or power-off address. All state is the inflated view and the host
 * activity taken in onCreateView.
 */
package com.lanmevia.solarassist.device.device.ea3khd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDBaseSetActivity;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDCommunicateActivity;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDTimeSetActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

/**
 * Fragment:设置信息
 * 使用场合:EA3KHD
 */
public class EA3KHDSettingFragment extends Fragment implements View.OnClickListener {
    private View mView;
    /**
     * Host activity captured in onCreateView. It is the context for intents, requests and resource
     * lookups.
     */
    private Context mContext;

    //远程开关机地址
    private static final int ADDRESS_DEVICE_POWER_ON = 49;     //开机
    /**
     * Address sent by sendCommand for the remote power-off action.
     */
    private static final int ADDRESS_DEVICE_POWER_OFF = 50;    //关机
    //定时开关机
    private static final int ADDRESS_REGULAR_POWER_OFF = 20;
    /**
     * Addresses for the scheduled on/off edit dialogs, plus the cancel-power-off command.
     */
    private static final int ADDRESS_REGULAR_POWER_ON = 21;
    private static final int ADDRESS_CANCEL_DEVICE_POWER_OFF = 7;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea3khd_setting, container, false);
        mContext = getActivity();
        initView();
        return mView;
    }

    private void initView() {
        (mView.findViewById(R.id.textview_time)).setOnClickListener(this);
        (mView.findViewById(R.id.textview_communication)).setOnClickListener(this);
        (mView.findViewById(R.id.textview_base)).setOnClickListener(this);
        (mView.findViewById(R.id.textview_turnon)).setOnClickListener(this);
        (mView.findViewById(R.id.textview_turnoff)).setOnClickListener(this);
        (mView.findViewById(R.id.textview_regular_on)).setOnClickListener(this);
        (mView.findViewById(R.id.textview_regular_off)).setOnClickListener(this);
        (mView.findViewById(R.id.cancel_power_off)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // library module: R.id values are not constants, so no switch
        int id = view.getId();
        // Chooses the action by comparing the view id against each known id in turn. A view id
        // with no match does nothing.
        if (id == R.id.textview_time) {
            jumpToActivity(mContext, EA3KHDTimeSetActivity.class);
        } else if (id == R.id.textview_communication) {
            jumpToActivity(mContext, EA3KHDCommunicateActivity.class);
        } else if (id == R.id.textview_base) {
            jumpToActivity(mContext, EA3KHDBaseSetActivity.class);
        } else if (id == R.id.textview_turnon) {
            sendCommand(ADDRESS_DEVICE_POWER_ON, R.string.fragment_device_main_setting_reboot);
        } else if (id == R.id.textview_turnoff) {
            sendCommand(ADDRESS_DEVICE_POWER_OFF, R.string.fragment_device_main_setting_close);
        } else if (id == R.id.textview_regular_on) {
            solarRegularPowerOn();
        } else if (id == R.id.textview_regular_off) {
            solarRegularPowerOff();
        } else if (id == R.id.cancel_power_off) {
            sendCommand(ADDRESS_CANCEL_DEVICE_POWER_OFF, R.string.cancel_power_off);
        }
    }

    /**
     * Builds a new SolarRequest on each tap, enables its default flag, and opens the edit dialog
     * for the scheduled power-off address with the turn-off title. The trailing arguments are 99,
     * 0, 0, whereas power-on passes 9999, 1, 1.
     */
    private void solarRegularPowerOff() {
        SolarRequest mSolarRequest = new SolarRequest(mContext);
        mSolarRequest
                .setHasDefault(true)
                .sendDataWithEditDialog(ADDRESS_REGULAR_POWER_OFF, mContext.getResources().getString(R.string.
                        activity_gf_set_time_turnoff), 99, 0, 0);
    }

    /**
     * Same flow as solarRegularPowerOff, but for the scheduled power-on address, with the turn-on
     * title and arguments 9999, 1, 1.
     */
    private void solarRegularPowerOn() {
        SolarRequest mSolarRequest = new SolarRequest(mContext);
        mSolarRequest
                .setHasDefault(true)
                .sendDataWithEditDialog(ADDRESS_REGULAR_POWER_ON, mContext.getResources().getString(R.string.
                        activity_gf_set_time_turnon), 9999, 1, 1);
    }

    /**
     * Every one-shot command sends the same short value -1, so only the address and the message
     * string resource differ between power on, power off and cancel power off.
     */
    private void sendCommand(int address, @StringRes int strId) {
        SolarRequestUtil.sendSolarRequest(mContext, address, (short) -1, strId);
    }

    /**
     * The intent is built from the given context, but it is started through the fragment's own
     * startActivity, so the fragment must still be attached when it is clicked.
     */
    private void jumpToActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        startActivity(intent);
    }
}
