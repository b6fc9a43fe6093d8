/*
 * Offers one-tap maintenance commands and a power-derating percentage editor for the inverter. The
 * only read is register 410, whose value is formatted into the fifth button's label. The refresh
 * item, the snackbar retry and a successful derating write all run setupData to read it again. The
 * other buttons pass fixed register addresses and command values to SolarRequestUtil helpers, and
 * the monitor-restart button also hands over a callback that finishes this screen.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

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
import com.lanmevia.solarassist.device.request.SolarTask.OnDataCallback;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * 恢复出厂设置
 */
public class EA20_40KEGBt5Activity extends EBaseActivity implements View.OnClickListener {

    /**
     * Register addresses the buttons send to. 40 and 339 are paired in the calibration request
     * built for bt7, and 434 fills both address slots of the module-type request.
     */
    private static final int ADDRESS_GET_TOTAL_POWER = 40;
    private static final int ADDRESS_RESTORE_THE_FACTORY_SETTING = 408;// 恢复出厂设置
    private static final int ADDRESS_POWER_RESET = 409;// 电量清零
    private static final int ADDRESS_POWER_DERATING_PERCENTAGE = 410;// 功率降额百分比设置 %
    private static final int ADDRESS_MONITOR_RESTART = 412;// 后台重启
    private static final int ADDRESS_CLEAR_HISTORY = 439;// 历史数据清除
    private static final int ADDRESS_CALIBRE_TOTAL_POWER = 339;// 总电量校准
    private static final int ADDRESS_COMMUNICATIONS_MODULE_TYPE = 434;// 通信模块类型设置

    private Context mContext;

    private Snackbar snackbar;

    final int offsetCount = 1;

    /**
     * Only hides a read-failure snackbar that is still showing, since decode410 updates the label
     * itself.
     */
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private OnDataCallback decode410 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // The reply's first two bytes become the percentage, which String.format puts into the
            // label template; a value of 80 is shown as 80 in that text.
            int rate = SolarByteHelper.getIntFromByte2Big(data, 0);
            String str = String.format(Locale.CHINA, getString(R.string.activity_series_engineer_recovery_bt5), rate);
            mButton5.setText(str);
        }
    };

    /**
     * Rereads register 410 after a derating write succeeds, so the label shows the device's new
     * value.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    /**
     * Kept as a field because decode410 rewrites its label; the other buttons are only looked up
     * to attach listeners.
     */
    private Button mButton5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_engineer_bt5);
        setupView();
        setupData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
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

        // Anchored to mButton5, so it must be created after that button is found. Its retry action
        // rereads register 410.
        snackbar = Snackbar.make(mButton5, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
    }

    /**
     * Runs from onCreate after setupView, because decode410 and the failure callback use mButton5
     * and snackbar.
     */
    private void setupData() {
        new SolarTask(mContext, successCallback, readFailedCallback)
            .add(3, ADDRESS_POWER_DERATING_PERCENTAGE, 1, decode410)
            .execute();
    }

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // bt1 and bt2 write different command values (0xAA and 0x55) to the same register 408,
            // each with its own message string.
            SolarRequestUtil.sendSolarRequest(mContext,
                    ADDRESS_RESTORE_THE_FACTORY_SETTING,
                    (short) 0xAA,
                    R.string.activity_series_engineer_recovery_bt1
            );

        } else if (v.getId() == R.id.bt2) {
            SolarRequestUtil.sendSolarRequest(mContext,
                    ADDRESS_RESTORE_THE_FACTORY_SETTING,
                    (short) 0x55,
                    R.string.activity_series_engineer_recovery_bt2
            );

        } else if (v.getId() == R.id.bt3) {
            SolarRequestUtil.sendSolarRequest(mContext,
                    ADDRESS_POWER_RESET,
                    (short) 0xAA,
                    R.string.activity_series_engineer_recovery_bt3
            );

        } else if (v.getId() == R.id.bt4) {
            // Passes finish as the callback, so this screen is closed by the helper rather than
            // here.
            SolarRequestUtil.restartDeviceMonitor(mContext,
                    ADDRESS_MONITOR_RESTART,
                    (short) 0x55AA,
                    new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }
            );

        } else if (v.getId() == R.id.bt5) {
            // Opens an edit dialog for register 410 with the numeric arguments 100, 1 and 100.
            // Only a successful write triggers the reread through setSuccessCallback.
            new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(ADDRESS_POWER_DERATING_PERCENTAGE, null, 100, 1, 100);

        } else if (v.getId() == R.id.bt6){
            // 通信模块类型设置
            PowerDerate powerDerate = new PowerDerate(3, ADDRESS_COMMUNICATIONS_MODULE_TYPE, 1, ADDRESS_COMMUNICATIONS_MODULE_TYPE);
            // ADDRESS_COMMUNICATIONS_MODULE_TYPE fills both address slots of this PowerDerate.
            SolarRequestUtil.setSolarDeviceExtraModule(mContext, powerDerate);

        } else if (v.getId() == R.id.bt7) {
            // Pairs ADDRESS_GET_TOTAL_POWER and ADDRESS_CALIBRE_TOTAL_POWER in one PowerDerate for
            // the calibration helper.
            PowerDerate powerDerate = new PowerDerate(4, ADDRESS_GET_TOTAL_POWER, 2, ADDRESS_CALIBRE_TOTAL_POWER);
            SolarRequestUtil.calibrateTotalPower(mContext, powerDerate);

        } else if (v.getId() == R.id.bt8){
            // 历史数据清除
            SolarRequestUtil.sendSolarRequest(mContext,
                    ADDRESS_CLEAR_HISTORY,
                    (short) 0xAA,
                    R.string.activity_series_engineer_recovery_bt8
            );
        }
    }
}
