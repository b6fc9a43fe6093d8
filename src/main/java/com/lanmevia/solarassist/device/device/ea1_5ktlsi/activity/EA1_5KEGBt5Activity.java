/*
 * Offers seven engineer maintenance actions, one per button, all handled in onClick. Five buttons
 * each send the fixed value 0x55 to one address through SolarRequestUtil. One button opens
 * EA1_5KEGDebugActivity, and one reads the total energy counter. That read shows a blocking
 * progress dialog and decodes the four reply bytes into a value with two decimals. It then opens
 * an edit dialog filled with the result or with a read-failed text. Cancelling the progress dialog
 * opens the same edit dialog at once with the failure text.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.util.Locale;

public class EA1_5KEGBt5Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private ProgressDialog mProgress;
    /**
     * Target addresses for the single-value commands in onClick, each written with 0x55.
     */
    private final static int ADDRESS_RESTORE_THE_FACTORY_SETTING = 98;
    private final static int ADDRESS_CLEAR_HISTORY = 99;
    private final static int ADDRESS_POWER_RESET = 100;
    private final static int ADDRESS_MASTER_SOFTWARE_UPGRADE = 103;
    private final static int ADDRESS_DESKTOP_DEBUG_ENABLED = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer_bt5);
        setupView();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        findViewById(R.id.bt5).setOnClickListener(this);
        findViewById(R.id.bt6).setOnClickListener(this);
        findViewById(R.id.bt7).setOnClickListener(this);
    }

    /**
     * mProgress is only created in setTotalPower, so the check covers a call made before any read.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // Each single-value command passes its address, the value 0x55 and the string resource
            // for that action to SolarRequestUtil.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0x55,
                    R.string.activity_series_engineer_recovery_bt1);
        } else if (v.getId() == R.id.bt2) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_HISTORY, (short) 0x55,
                    R.string.activity_series_engineer_recovery_bt8);
        } else if (v.getId() == R.id.bt3) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_POWER_RESET, (short) 0x55,
                    R.string.activity_series_engineer_recovery_bt3);
        } else if (v.getId() == R.id.bt4) {
            setTotalPower();
        } else if (v.getId() == R.id.bt5) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_MASTER_SOFTWARE_UPGRADE, (short) 0x55,
                    R.string.Master_software_upgrade);
        } else if (v.getId() == R.id.bt6) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DESKTOP_DEBUG_ENABLED, (short) 0x55,
                    R.string.Desktop_debug_enabled);
        } else if (v.getId() == R.id.bt7) {
            Intent intent = new Intent(this, EA1_5KEGDebugActivity.class);
            startActivity(intent);
        }
    }

    private void setTotalPower() {
        // A new dialog is made on each press. It cannot be closed by back or an outside touch,
        // only by its cancel button or by the reply.
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage(mContext.getResources().getString(R.string.activity_loading));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A one-element array lets the anonymous listeners share a mutable flag. It is set when
        // the user cancels before the reply arrives.
        final boolean[] cancelled = {false};
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled[0] = true;
                        // Cancelling does not stop the read; the user goes straight to the edit
                        // dialog with the failure text.
                        openPowerEditDialog(getString(R.string.electric_energy_read_failed));
                    }
                });
        mProgress.show();
        DeviceManager.getInstance().getDevice().readDataFromSlave(4,
                0x11, 2, new SolarDevice.OnReadDataFromSlaveListener() {

                    @Override
                    public void onDataRecieve(boolean success, int regAddr, byte[] solarResultBytes) {
                        // The dialog is dismissed in every case. A reply that arrives after cancel
                        // is then dropped, so a second edit dialog never opens.
                        EA1_5KEGBt5Activity.this.dismissProgress();
                        if (cancelled[0]) {
                            return;
                        }
                        if (success) {
                            // Joins the four bytes big-endian into an unsigned 32-bit value.
                            // Masking with 0xFF stops sign extension, and long keeps a set top bit
                            // from turning negative. Example: bytes 00 01 86 A0 give 100000, which
                            // becomes 1000.0 after the division by 100 below.
                            long high1 = (solarResultBytes[0] & 0xFF);
                            long high2 = (solarResultBytes[1] & 0xFF);
                            long high3 = (solarResultBytes[2] & 0xFF);
                            long low = (solarResultBytes[3] & 0xFF);
                            high1 = high1 << 24;
                            high2 = high2 << 16;
                            high3 = high3 << 8;
                            long value = high1 | high2 | high3 | low;
                            // Locale.CHINA fixes how the number is formatted, whatever the device
                            // locale is.
                            String data = String.format(Locale.CHINA, getString(R.string.total_electric_energy), (double) value /100.0);

                            openPowerEditDialog(data);

                        } else {
                            openPowerEditDialog(getString(R.string.electric_energy_read_failed));
                        }
                    }
                });
    }

    private void openPowerEditDialog(String data) {
        SolarRequest request = new SolarRequest(mContext);
        // The edit dialog targets address 101 and bounds the entered value to the range 0 to
        // 999999999.
        final long max = 999999999L;
        final long min = 0;
        request.sendDataWithEdit4Power(101, data, max, min, false);
    }
}
