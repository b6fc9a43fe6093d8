/*
 * Shows and edits the inverter's grid settings: a country code from register 16 and voltage and
 * frequency parameters from registers 64–71 and 72–79, all read with function code 3. setupView
 * must run before setupData, because the read callbacks use the adapters and the failure snackbar
 * that it builds. Each read copies its reply into a fixed buffer that the matching adapter
 * received at construction, then asks that adapter to decode and redraw. The country dialog's
 * write and both adapters are given setSuccessCallback, which re-reads all three ranges so the
 * screen follows the device.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KElectricFAdapter;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KElectricVAdapter;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;
import com.lanmevia.solarassist.resoure.util.view.ListViewExpanded;

/**
 * 电网参数设置
 */
public class EA1_5KElectricSetActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView mTexCountryCode;
    private EA1_5KElectricVAdapter mVAdapter;
    private EA1_5KElectricFAdapter mFAdapter;

    /**
     * Index into the country-code string array. Only decode16 sets it, clamped by displayTextA39;
     * the dialog never changes it, so it holds the last value read.
     */
    private int mCountryCode;
    /**
     * Eight registers of two bytes each, so 16 bytes. The same array object goes to the voltage
     * adapter in setupView and is refilled in place on each read.
     */
    private byte[] mData64_to_71 = new byte[16];
    /**
     * Same layout as mData64_to_71, for registers 72–79, shared with the frequency adapter.
     */
    private byte[] mData72_to_79 = new byte[16];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_setting_electric);
        mContext = this;

        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar();

        mTexCountryCode = (TextView) findViewById(R.id
                .countryCode);
        findViewById(R.id.layout_0x03_16).setOnClickListener(this);

        ListViewExpanded lv_voltage = (ListViewExpanded) findViewById(R.id.fragment_setting_voltage);
        if (lv_voltage != null) {
            lv_voltage.addHeaderView(HeaderView.listHeaderView(mContext, lv_voltage, getResources()
                    .getString(R.string
                            .activity_electric_grid_voltage)));
            mVAdapter = new EA1_5KElectricVAdapter(this, setSuccessCallback, mData64_to_71);
            lv_voltage.setAdapter(mVAdapter);
        }

        ListViewExpanded lv_frequency = (ListViewExpanded) findViewById(R.id.fragment_setting_frequency);
        if (lv_frequency != null) {
            lv_frequency.addHeaderView(HeaderView.listHeaderView(mContext, lv_frequency, getResources()
                    .getString(R
                            .string.activity_electric_grid_frequency)));
            mFAdapter = new EA1_5KElectricFAdapter(this, setSuccessCallback, mData72_to_79);
            lv_frequency.setAdapter(mFAdapter);
        }

        // The snackbar is built once here and showReadFailed relies on it, so setupView has to run
        // before any read can fail. Its retry action repeats the full read.
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
    }

    private void setupData() {
        // Each add takes function code, start register and register count; for example 64 with 8
        // covers registers 64–71 and yields 16 bytes.
        new SolarTask(this, null, readFailedCallback)
                .add(3, 16, 1, decode16)
                .add(3, 64, 8, decode64_to_71)
                .add(3, 72, 8, decode72_to_79)
                .execute();
    }

    private SolarTask.OnDataCallback decode16 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The country code is read from the single-register reply starting at offset 0.
            mCountryCode = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA39();
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode64_to_71 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies in place rather than reassigning the field, so the array handed to the
            // adapter keeps its identity. data must hold at least 16 bytes or arraycopy throws.
            System.arraycopy(data, 0, mData64_to_71, 0, mData64_to_71.length);
            mVAdapter.decode();
            mVAdapter.notifyDataSetChanged();
        }
    };
    private SolarTask.OnDataCallback decode72_to_79 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Same in-place refresh for the frequency buffer, followed by decode and redraw.
            System.arraycopy(data, 0, mData72_to_79, 0, mData72_to_79.length);
            mFAdapter.decode();
            mFAdapter.notifyDataSetChanged();
        }
    };

    private void displayTextA39() {
        final String[] codeList = getResources().getStringArray(R
                .array.ea1_5ktlsi_electric_country_code);
        /* 处理异常*/
        if (mCountryCode < 0 || mCountryCode >= codeList.length) {
            // Out-of-range codes fall back to entry 0. With a five-entry array, for example, a
            // read value of 7 shows entry 0 and reaches the adapter as 0.
            mCountryCode = 0;
        }

        // Runs from decode16, so mVAdapter must already exist from setupView.
        mVAdapter.setCountryCode(mCountryCode);
        mTexCountryCode.setText(codeList[mCountryCode]);
    }

    @Override
    public void onClick(View v) {
        final String[] codeList = getResources().getStringArray(R
                .array.ea1_5ktlsi_electric_country_code);
        if (v.getId() == R.id.layout_0x03_16) {
            // The dialog preselects the current code, and picking any item closes it at once.
            new AlertDialog.Builder(this).setTitle(R.string.country_code).setNegativeButton(R
                    .string.cancel, null).setSingleChoiceItems(codeList, mCountryCode, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing the code that is already active sends nothing.
                    if (which == mCountryCode) {
                        return;
                    }

                    // Writes the chosen index to register 16. mCountryCode stays unchanged until
                    // setSuccessCallback's re-read decodes the new value.
                    new SolarRequest(EA1_5KElectricSetActivity.this, setSuccessCallback).sendData(16, (short) which);
                }
            }).create().show();
        }
    }

    /**
     * Shared by the dialog write and both adapters; re-reading all three ranges refreshes every
     * view after a setting changes.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    private Snackbar snackbar;

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen and refresh repeats the full read; both still fall through to the
        // base handler.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

}
