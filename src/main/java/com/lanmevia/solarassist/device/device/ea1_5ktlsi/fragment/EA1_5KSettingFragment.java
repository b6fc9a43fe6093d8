/*
 * Settings screen for one device model: its entries open three settings screens, write on/off and
 * restart commands to fixed addresses, or read register 0x13 and open an edit dialog showing it.
 * The engineer entry is shown and wired only when DeviceManager reports version 2, and is hidden
 * for version 1. The read runs behind a spinner whose Cancel button opens the same edit dialog at
 * once with failure text. mProgress and mIsEditDialogShowed link that button to the async
 * response, so only one dialog opens per read.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KElectricSetActivity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KSCISetActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Locale;

public class EA1_5KSettingFragment extends Fragment implements View.OnClickListener {
    /**
     * On and off share one address and differ only in the value written; restart uses its own
     * address.
     */
    private static final int ADDRESS_DEVICE_ON_OFF = 0x60;
    private static final int ADDRESS_DEVICE_RESTART = 0x61;

    private Context mContext;
    private View mView;

    private ProgressDialog mProgress;
    /**
     * Set true when the user presses Cancel on the spinner so a response arriving later opens no
     * second dialog; reset at the start of each read.
     */
    private boolean mIsEditDialogShowed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea1_5k_setting, container, false);
        mContext = getActivity();
        setupView();
        return mView;
    }

    private void setupView() {
        mView.findViewById(R.id.textview_sci).setOnClickListener(this);
        mView.findViewById(R.id.textview_electric).setOnClickListener(this);
        mView.findViewById(R.id.textview_glje).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.textview_restart).setOnClickListener(this);
        TextView otherText = (TextView)mView.findViewById(R.id.other);
        LinearLayout engineerLayout = (LinearLayout)mView.findViewById(R.id.engineer);
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Only versions 1 and 2 are handled; any other version leaves both views at their layout
        // defaults and attaches no listener to the engineer item.
        if (deviceManager.getCurrentVersion() == 1){
            otherText.setVisibility(View.GONE);
            engineerLayout.setVisibility(View.GONE);
        } else if (deviceManager.getCurrentVersion() == 2){
            otherText.setVisibility(View.VISIBLE);
            engineerLayout.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_sci) {
            Intent intent = new Intent(mContext, EA1_5KSCISetActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_electric) {
            Intent intent = new Intent(mContext, EA1_5KElectricSetActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_glje) {
            solarGLJE();
        } else if (id == R.id.textview_turnon) {
            // Turn on writes 0x55 and turn off writes 0xAA to the same address; restart also
            // writes 0x55, but to its own address.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short) 0x55, R.string.fragment_device_main_setting_reboot);
        } else if (id == R.id.textview_turnoff) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short) 0xAA, R.string.fragment_device_main_setting_close);
        } else if (id == R.id.textview_restart){
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_RESTART, (short) 0x55, R.string.device_reboot);
        } else if (id == R.id.textview_engineer) {
            // The version is checked again at click time: version 1 shows a toast, and version 2
            // opens the engineer screen.
            DeviceManager deviceManager = DeviceManager.getInstance();
            if (deviceManager.getCurrentVersion() == 1){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion), Toast.LENGTH_SHORT).show();
            } else if (deviceManager.getCurrentVersion() == 2){
                Intent intent = new Intent(mContext, EA1_5KEngineerActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Reads one value from 0x13 through readDataFromSlave(3, 0x13, 1) and ends in the edit dialog
     * in every case: with the value on success, with failure text on error, or with failure text
     * at once if Cancel is pressed first.
     */
    private void solarGLJE() {
        mIsEditDialogShowed = false;
        mProgress = new ProgressDialog(mContext);
        // The dialog can't be dismissed by back or an outside touch, so it closes only through the
        // Cancel button or when the response arrives.
        mProgress.setCancelable(false);
        mProgress.setMessage(mContext.getResources().getString(R.string.activity_loading));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsEditDialogShowed = true;
                openSolarEditDialog(mContext.getResources().getString(R.string.fragment_main_tip_power_drop) + mContext.getResources().getString(R.string.activity_read_failed));
            }
        });

        mProgress.show();
        // Captured so the callback can tell whether a later call has since replaced mProgress with
        // a new dialog.
        final ProgressDialog progress = mProgress;

        SolarDevice solarDevice = DeviceManager.getInstance().getDevice();
        solarDevice.readDataFromSlave(3, 0x13, 1, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int addr, byte[] data) {

                // The user already cancelled and the edit dialog is open, so this response is
                // dropped. A response to an earlier read is dropped as well.
                if (mIsEditDialogShowed || progress != mProgress) {
                    return;
                }

                dismissProgress();

                if (success) {
                    // Combines the first two bytes as an unsigned big-endian 16-bit value and
                    // shows it divided by 1000 to three decimals. For example, 0x03 0xE8 gives
                    // 1000, shown as "1.000". Locale.CHINA fixes '.' as the decimal separator.
                    int mData1 = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                    String s = mContext.getResources().getString(R.string.fragment_main_tip_power_drop) +
                            String.format(Locale.CHINA, "%.3f", mData1 / 1000f);
                    openSolarEditDialog(s);
                } else {
                    openSolarEditDialog(mContext.getResources().getString(R.string.fragment_main_tip_power_drop) + mContext.getResources().getString(R.string.activity_read_failed));
                }
            }
        });
    }

    /**
     * Used by the success, failure and cancel paths alike, so all three open the same dialog for
     * 0x13 and differ only in the message.
     */
    private void openSolarEditDialog(String msg) {
        SolarRequest solarRequest = new SolarRequest(mContext);
        solarRequest.setHasDefault(true).sendDataWithEditDialog(0x13, msg, 0.05, 1.1, 1.1, 1000, 1);
    }



    private void dismissProgress() {
        if (mProgress != null)
            mProgress.dismiss();
    }
}
