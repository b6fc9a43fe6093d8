/*
 * Provides a settings page with eight clickable views, all handled by one click listener that
 * tells them apart by view id. Three of them open settings activities. Three send fixed commands
 * through SolarRequestUtil, each with a message resource. The last two open an edit dialog through
 * SolarRequest that writes a register. The hosting activity is stored as the context in
 * onCreateView, and every click path relies on it.
 */
package com.lanmevia.solarassist.device.device.ea5khd.fragment;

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

public class EA5KHDSettingFragment extends Fragment implements View.OnClickListener{

    private Context mContext;
    private View mView;
    /**
     * Register addresses for the three named commands: 7 for cancelling power-off, 0x14 (20) for
     * timed power-off and 0x15 (21) for timed power-on. The plain turn-on and turn-off commands
     * use the literal addresses 49 and 50 in onClick instead.
     */
    private final static int ADDRESS_CANCEL_DEVICE_POWER_OFF = 7;
    private final static int ADDRESS_REGULAR_POWER_OFF = 0x14;
    private final static int ADDRESS_REGULAR_POWER_ON = 0x15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea5khd_setting, container, false);
        // Set only after inflation and never cleared, so clicks rely on the fragment still being
        // attached to the activity that created the view.
        mContext = getActivity();

        initView();

        return mView;
    }

    /**
     * Registers this fragment as the single listener for all eight views; a view missing from the
     * layout would make findViewById return null and fail here.
     */
    private void initView() {
        mView.findViewById(R.id.textview_time).setOnClickListener(this);
        mView.findViewById(R.id.textview_communication).setOnClickListener(this);
        mView.findViewById(R.id.textview_base).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.textview_regular_on).setOnClickListener(this);
        mView.findViewById(R.id.textview_regular_off).setOnClickListener(this);
        mView.findViewById(R.id.cancel_power_off).setOnClickListener(this);
    }

    /**
     * The id comparisons are a chain of ifs, so a view whose id matches none of them is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_time) {
            jumpToActivity(mContext, EA3KHDTimeSetActivity.class);
        } else if (id == R.id.textview_communication) {
            jumpToActivity(mContext, EA3KHDCommunicateActivity.class);
        } else if (id == R.id.textview_base) {
            jumpToActivity(mContext, EA3KHDBaseSetActivity.class);
        } else if (id == R.id.textview_turnon) {
            sendCommand(49, R.string.fragment_device_main_setting_reboot);
        } else if (id == R.id.textview_turnoff) {
            sendCommand(50, R.string.fragment_device_main_setting_close);
        } else if (id == R.id.textview_regular_on) {
            solarRegularPowerOn();
        } else if (id == R.id.textview_regular_off) {
            solarRegularPowerOff();
        } else if (id == R.id.cancel_power_off) {
            sendCommand(ADDRESS_CANCEL_DEVICE_POWER_OFF,R.string.cancel_power_off);
        }
    }
    /**
     * Builds a fresh SolarRequest on each click, with the default flag set, for address 0x14. It
     * passes the trailing arguments 99, 0, 0, where the power-on request passes 9999, 1, 1.
     */
    private void solarRegularPowerOff() {
        new SolarRequest(mContext)
                .setHasDefault(true)
                .sendDataWithEditDialog(ADDRESS_REGULAR_POWER_OFF, mContext.getResources().getString(R.string.activity_gf_set_time_turnoff), 99, 0, 0);
    }

    private void solarRegularPowerOn() {
        new SolarRequest(mContext)
                .setHasDefault(true)
                .sendDataWithEditDialog(ADDRESS_REGULAR_POWER_ON, mContext.getResources().getString(R.string.activity_gf_set_time_turnon), 9999, 1, 1);
    }

    /**
     * 发送指定命令
     * @param resId_message 提示消息
     */
    private void sendCommand(int address, @StringRes int resId_message) {
        // Every command from this fragment passes the same fixed value (short) -1, so only the
        // address and the message resource vary between buttons.
        SolarRequestUtil.sendSolarRequest(mContext, address, (short) -1, resId_message);
    }

    /**
     * The context argument is used only to build the Intent. The launch goes through the
     * fragment's own startActivity, which needs the fragment to be attached.
     */
    private void jumpToActivity(Context context, Class clz) {
        Intent intent = new Intent(context, clz);
        startActivity(intent);
    }
}
