/*
 * Turns taps on the setting screen's views into device commands. One click handler either opens
 * the remote-settings or device-info screen, sends a fixed value to a fixed address through
 * SolarRequestUtil, or opens an edit dialog through SolarRequest for the two timed commands.
 * setupView attaches the listeners right after inflation, and the address constants link each
 * button to the address it writes.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf500_3000w.activity.GF500_3000WRemoteActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceInforActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

public class GF500_3000WSettingFragment extends Fragment implements View.OnClickListener{
    private Context mContext;
    private View mView;

    /**
     * These addresses are written by the one-tap commands, and each one is sent the value (short)
     * 0xFFFF.
     */
    private static final int ADDRESS_DEVICE_OFF = 0xF001;
    private static final int ADDRESS_DEVICE_ON = 0xF000;
    private static final int ADDRESS_CLEAR_HISTORY = 0xF00C;
    private static final int ADDRESS_CLEAR_ORDER = 0xF010;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gf500_3000w_setting,container,false);
        mContext=getActivity();
        setupView();
        return mView;
    }

    private void setupView() {
        mView.findViewById(R.id.textview_remote_setting).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.stutoff).setOnClickListener(this);
        mView.findViewById(R.id.restart).setOnClickListener(this);
        mView.findViewById(R.id.clear_order).setOnClickListener(this);
        mView.findViewById(R.id.clear_history).setOnClickListener(this);
        mView.findViewById(R.id.device_infor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id values are not constants in a library module, so no switch here
        int id = v.getId();
        if (id == R.id.textview_remote_setting) {
            startActivity(new Intent(mContext, GF500_3000WRemoteActivity.class));
        } else if (id == R.id.textview_turnon) {
            // The cast (short) 0xFFFF sets all 16 bits, which is -1 as a Java short, and the
            // string is the label passed with the request.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON, (short) 0xFFFF,
                    getString(R.string.fragment_device_main_setting_reboot));
        } else if (id == R.id.textview_turnoff) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_OFF, (short) 0xFFFF,
                    getString(R.string.fragment_device_main_setting_close));
        } else if (id == R.id.stutoff) {
            solarShutOff();
        } else if (id == R.id.restart) {
            solarRestart();
        } else if (id == R.id.clear_order) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_ORDER, (short) 0xFFFF,
                    getString(R.string.activity_gf_set_clear_commends));
        } else if (id == R.id.clear_history) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_HISTORY, (short) 0xFFFF,
                    getString(R.string.activity_gf_set_clear_historys));
        } else if (id == R.id.device_infor) {
            startActivity(new Intent(mContext, DeviceInforActivity.class));
        }
    }

    /**
     * Passed to both edit-dialog requests; its body is empty, so nothing on this screen changes
     * after a successful send.
     */
    private Runnable mSetSuccessCallback = new Runnable() {
        @Override
        public void run() {

        }
    };

    private void solarShutOff() {
        // A new SolarRequest is built on each click, and setHasDefault(true) is chained onto it
        // before sending.
        SolarRequest solarRequest = new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true);
        // Sends to address 0xF00E through a dialog titled with the turn-off string, passing 65535,
        // 1 and 1 as the numeric arguments and "min." as the unit text.
        solarRequest.sendDataWithEditDialog(0xF00E, mContext.getResources().getString(R.string.activity_gf_set_time_turnoff),
                65535, 1, 1, "min.");
    }

    private void solarRestart() {
        // Same as solarShutOff, but it targets address 0xF00F and titles the dialog with the
        // turn-on string.
        SolarRequest solarRequest = new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true);
        solarRequest.sendDataWithEditDialog(0xF00F, mContext.getResources().getString(R.string.activity_gf_set_time_turnon),
                65535, 1, 1, "min.");
    }

}
