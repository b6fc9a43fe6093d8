/*
 * Reads the RS485 address settings, six registers starting at 3, into a 12-byte buffer and shows
 * them through EA20_40KRS485Adapter. The buffer is handed to the adapter when the adapter is
 * created. decode3_to_8 fills the buffer in place, asks the adapter to decode it and then
 * refreshes the list. A successful write from the adapter, the refresh item and the snackbar retry
 * all call setupData to read again, and setupView must run first because the decode callback uses
 * mAdapter.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter.EA20_40KRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.request.SolarTask.OnDataCallback;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * RS485地址配置
 */
public class EA20_40KRS485Activity extends EBaseActivity {

    private Context mContext;

    /**
     * Two bytes for each of registers 3–8. Its length limits the copy in decode3_to_8.
     */
    private byte[] mData3_to_8 = new byte[12];

    private EA20_40KRS485Adapter mAdapter;

    private Snackbar snackbar;

    /**
     * Only hides the failure snackbar; the list refresh happens in decode3_to_8.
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

    private OnDataCallback decode3_to_8 = new OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copying into the same array keeps the adapter's reference valid. decode runs before
            // notifyDataSetChanged, so the list redraws with freshly decoded values.
            System.arraycopy(data, 0, mData3_to_8, 0, mData3_to_8.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Passed to the adapter; after a successful write it reads the registers again.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_rs485);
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

        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new EA20_40KRS485Adapter(mContext, setSuccessCallback, mData3_to_8);
        // The adapter is created whether or not the layout has a list, so decode3_to_8 can always
        // call it.
        if (listView != null) {
            listView.setAdapter(mAdapter);
        }
        // Anchored to the toolbar; its retry action runs the read again.
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
    }

    private void setupData() {
        // Reads count 6 from address 3, which fills the 12-byte buffer exactly.
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, 3, 6, decode3_to_8)
                .execute();
    }

    private void showReadFailed() {
        snackbar.show();
    }

}
