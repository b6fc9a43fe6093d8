/*
 * A screen of device maintenance commands in which each button writes one fixed value to one
 * register after the user confirms a prompt. Buttons 1–6 go through sendSolarRequest. Button 7
 * first reads register 429 behind a spinner and then offers a two-choice dialog, writing the new
 * choice back only if it differs from the one shown. mIsEditDialogShowed and the identity of
 * mProgress together decide whether a read reply still opens the dialog, so a reply that comes
 * after a cancel or after a newer read is dropped.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class KMTCBEGBt3Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private ProgressDialog mProgress;
    /**
     * Set when the user cancels the spinner and reset at the start of each read; while true, the
     * read reply is ignored.
     */
    private boolean mIsEditDialogShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt3);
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

    private void dismissProgress() {
        if (mProgress != null) mProgress.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // Nothing is written here; sendSolarRequest asks for confirmation first. Buttons 3, 5
            // and 6 show the same prompt text but write registers 416, 418 and 417.
            sendSolarRequest(409, (short) 0x00AA, "恢复出厂设置");
        } else if (v.getId() == R.id.bt2) {
            sendSolarRequest(408, (short)0x0055, "还原通讯参数");
        } else if (v.getId() == R.id.bt3) {
            sendSolarRequest(416, (short) 0x55AA, "重启监控");
        } else if (v.getId() == R.id.bt4) {
            sendSolarRequest(439, (short) 0x00AA, "清除历史记录");
        } else if (v.getId() == R.id.bt5) {
            sendSolarRequest(418, (short) 0x55AA, "重启监控");
        } else if (v.getId() == R.id.bt6) {
            sendSolarRequest(417, (short) 0x55AA, "重启监控");
        } else if (v.getId() == R.id.bt7) {
            setSolarDeviceExtraModule();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    private void sendSolarRequest(final int address, final short value, String message) {
        // The action text is placed inside a red font tag, which Html.fromHtml renders in the
        // dialog message.
        String html = String.format("你确定要 <font color=\"red\">%s</font> 吗？", message);
        new AlertDialog.Builder(this).setTitle("提示").setMessage(Html.fromHtml(html)).setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends without a success callback, so nothing is re-read after the write.
                        new SolarRequest(mContext).sendData(address, value);
                    }
                }).create().show();
    }

    /**
     * 通讯拓展模块类型
     */
    private void setSolarDeviceExtraModule(){
        mIsEditDialogShowed = false;
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage("正在读取...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancel opens the choice dialog right away with entry 0 preselected and marks it as
        // shown, so a late reply cannot open a second one.
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsEditDialogShowed = true;
                openSolarDeviceExtraModuleDialog(0);
            }
        });
        mProgress.show();
        // Keeps this call's dialog; if button 7 is pressed again, mProgress is replaced and the
        // earlier read's reply no longer matches it.
        final ProgressDialog progress = mProgress;

        // Reads one register at address 429 using function code 3.
        DeviceManager.getInstance().getDevice().readDataFromSlave(3, 429, 1, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int commandType, byte[] data) {
                // The user already cancelled and the dialog is open, so a late reply must not open
                // a second one. A reply to an earlier open is ignored as well.
                if(mIsEditDialogShowed || progress != mProgress) return;

                dismissProgress();

                int index = 0;
                if (success) {
                    // Only a second byte of 0 or 1 is taken as the current choice; a failed read
                    // or any other value, including a negative signed byte, falls back to entry 0.
                    if (0 <= data[1] && data[1] <= 1) index = (int) data[1];
                }
                openSolarDeviceExtraModuleDialog(index);
            }
        });
    }

    private void openSolarDeviceExtraModuleDialog(int index) {
        new AlertDialog.Builder(this).setTitle("通讯拓展模块类型").setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(new String[]{"WiFi", "蓝牙（BLE）"}, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing the entry that is already selected sends nothing; otherwise the
                        // list position (0 or 1) is written as the register value.
                        if (which == index) return;
                        new SolarRequest(mContext).sendData(429, (short) which);
                    }
                }).create().show();
    }
}
