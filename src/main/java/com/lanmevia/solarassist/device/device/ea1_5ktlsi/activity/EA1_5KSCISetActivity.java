/*
 * Reads three holding registers (function code 3, registers 8–10) and hands them to an SCI
 * settings adapter for display and editing, reusing the RS485 layout with its tip text hidden.
 * Each reply is copied into a six-byte buffer that the adapter received at construction, then the
 * adapter decodes it and redraws. The adapter is also given setSuccessCallback, which re-reads the
 * registers. A failed read shows a retry snackbar, and the success callback dismisses it.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5kSCIAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * SCI 设置
 */

public class EA1_5KSCISetActivity extends EBaseActivity {
    private EA1_5kSCIAdapter mAdapter;
    private Context mContext;
    /**
     * Three registers of two bytes each, filled in place so the adapter's array stays the same
     * object.
     */
    private byte[] mData8_to_10 = new byte[6];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_rs485);
        setupView();
        setupData();
    }

    private void setupView(){
        mContext = this;
        setupToolBar();

        TextView tvTip = (TextView) findViewById(R.id.tip);
        if (tvTip != null) {
            // The shared RS485 layout's tip is not used on this screen.
            tvTip.setVisibility(View.GONE);
        }

        ListView lvData = (ListView) findViewById(R.id.listview);
        mAdapter = new EA1_5kSCIAdapter(mContext, setSuccessCallback,mData8_to_10);
        if (lvData != null) {
            lvData.setAdapter(mAdapter);
        }
        // Built in setupView, which onCreate runs before setupData, so showReadFailed finds it
        // set.
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
    }

    private void setupData(){
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, 8, 3, decode8_to_10)
                .execute();
    }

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

    private SolarTask.OnDataCallback decode8_to_10 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // data must hold at least six bytes or arraycopy throws; the copy comes before decode
            // and the redraw.
            System.arraycopy(data, 0, mData8_to_10, 0, mData8_to_10.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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

    private Snackbar snackbar;

    private void showReadFailed() {
        snackbar.show();
    }

    /**
     * Given to the adapter; re-reading registers 8–10 makes the list show what the device now
     * holds.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };
}
