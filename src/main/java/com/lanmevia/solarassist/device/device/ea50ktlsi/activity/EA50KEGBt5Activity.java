/*
 * Engineer recovery screen for the inverter. On open and on each menu refresh it reads the power
 * derating register through SolarTask and shows the returned number in the fifth button's label,
 * while the other buttons send one-shot requests through SolarRequestUtil. A Snackbar with a retry
 * action is rebuilt on every read; only the failure callback shows it and the success callback
 * dismisses it. Writing the derating value and reading it back are linked, because the edit
 * dialog's callback starts the same read again.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EA50KEGBt5Activity extends EBaseActivity implements View.OnClickListener {
    private Context mContext;
    private Snackbar snackbar;

    private static final int ADDRESS_RESTORE_THE_FACTORY_SETTING = 0x011e;//恢复工厂描述
    private static final int ADDRESS_POWER_RESET = 0x011f;//全部功率复位
    private static final int ADDRESS_POWER_DERATING_PERCENTAGE = 0x0122;//功率降额百分比
    private static final int ADDRESS_MONITOR_RESTART = 0x0123;//监控重启
    private static final int ADDRESS_COMMUNICATIONS_MODULE_TYPE = 0x0124;//通讯模块类型
    private static final int ADDRESS_CALIBRE_TOTAL_POWER = 0x0120;//总功率写入 //使用0x04的读到的值
    private static final int ADDRESS_CLEAR_HISTORY = 0x0126;//历史清除

    private static final int ADDRESS_GET_TOTAL_POWER = 0x28;//总功率读取

    private Button mButton5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_engineer_bt5);
        // setupView has to run first, because setupData anchors the Snackbar on mButton5 and
        // decode290 writes to it.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;

        setupToolBar();

        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        mButton5 = (Button) findViewById(R.id.bt5);
        mButton5.setOnClickListener(this);
        findViewById(R.id.bt6).setOnClickListener(this);
        findViewById(R.id.bt7).setOnClickListener(this);
        findViewById(R.id.bt8).setOnClickListener(this);
    }

    //这里只读了功率降档比例
    private void setupData() {
        // Each read replaces the Snackbar so that its retry action starts a fresh read through
        // this same method, which dismisses the current one before building the next.
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar.make(mButton5, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).
                setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });

        // One read is queued for the derating register and its bytes go to decode290;
        // successCallback or readFailedCallback then decides whether the Snackbar stays hidden or
        // is shown.
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, ADDRESS_POWER_DERATING_PERCENTAGE, 1, decode290)
                .execute();
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null)
                snackbar.dismiss();
        }
    };
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };
    private void showReadFailed() {
        snackbar.show();
    }
    private SolarTask.OnDataCallback decode290 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The integer comes from the first bytes of the reply and is put into the bt5 format
            // string, so the label shows the value the device currently holds.
            int value = SolarByteHelper.getIntFromByte2Big(data, 0);
            String bt5 = String.format(Locale.CHINA, getString(R.string.activity_series_engineer_recovery_bt5), value);
            mButton5.setText(bt5);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            // Refresh re-reads the register; both branches still fall through to the superclass so
            // its own handling runs.
            setupData();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // bt1 and bt2 write different values to the same register, each with its own string
            // resource handed to SolarRequestUtil.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0xAA, R.string.activity_series_engineer_recovery_bt1);
        } else if (v.getId() == R.id.bt2) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0x55, R.string.activity_series_engineer_recovery_bt2);
        } else if (v.getId() == R.id.bt3) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_POWER_RESET, (short) 0xAA, R.string.activity_series_engineer_recovery_bt3);
        } else if (v.getId() == R.id.bt4) {
            // callback finishes this activity when restartDeviceMonitor runs it, so the screen
            // closes after the restart request.
            SolarRequestUtil.restartDeviceMonitor(mContext, ADDRESS_MONITOR_RESTART, (short) 0x55AA, callback);
        } else if (v.getId() == R.id.bt5) {
            // The Runnable handed over here calls setupData, so a derating value entered in the
            // edit dialog is read back into the bt5 label.
            new SolarRequest(mContext,setSuccessCallback)
                    .sendDataWithEditDialog(ADDRESS_POWER_DERATING_PERCENTAGE, null, 100, 1, 0);
        } else if (v.getId() == R.id.bt6) {
            SolarRequestUtil.setSolarDeviceExtraModule(mContext, new PowerDerate(3, ADDRESS_COMMUNICATIONS_MODULE_TYPE, 1, ADDRESS_COMMUNICATIONS_MODULE_TYPE));
        } else if (v.getId() == R.id.bt7) {
            // Both total-power constants go into one PowerDerate, the 0x28 read address and the
            // 0x0120 write address, which is then passed to calibrateTotalPower.
            SolarRequestUtil.calibrateTotalPower(mContext, new PowerDerate(4, ADDRESS_GET_TOTAL_POWER, 2, ADDRESS_CALIBRE_TOTAL_POWER));
        } else if (v.getId() == R.id.bt8) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_HISTORY, (short) 0x55AA, R.string.activity_series_engineer_recovery_bt8);
        }

    }

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };
    final Runnable callback = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
}
