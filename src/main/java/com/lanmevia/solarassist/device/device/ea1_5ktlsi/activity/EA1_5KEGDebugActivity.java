/*
 * Shows two lists for device debugging: one list of addresses and one list of data, and only the
 * address list responds to clicks. A single SolarTask holding two reads fills both lists. Each
 * read copies its reply into the buffer its adapter was built on, and a failed read shows a
 * snackbar with a retry. Both adapters run setSuccessCallback to repeat the two reads, and the
 * refresh menu item does the same.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KEGDebugAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA1_5KEGDebugActivity extends EBaseActivity {

    /**
     * Passed to the address list adapter; DEBUG_VALUE fills the same constructor argument for the
     * data list.
     */
    public final static int DEBUG_ADDRESS = 3105; // 0xC21

    private EA1_5KEGDebugAdapter mAddressAdapter;
    private EA1_5KEGDebugAdapter mValueAdapter;
    private Context mContext;
    private byte[] mData105_to_108;
    private byte[] mData28_to_31;
    private Snackbar snackbar;
    private static final int DEBUG_VALUE = 0xFBC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_debug);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        ListView addressList = (ListView) findViewById(R.id.address);
        ListView valueList = (ListView) findViewById(R.id.values);

        // Both buffers are 8 bytes, twice the count of 4 used by each read in setupData.
        mData105_to_108 = new byte[8];
        mData28_to_31 = new byte[8];
        mAddressAdapter = new EA1_5KEGDebugAdapter(mContext, setSuccessCallback,
                getResources().getStringArray(R.array.ea1_5ktlsi_engineer_debug_address), mData105_to_108, DEBUG_ADDRESS);
        mValueAdapter = new EA1_5KEGDebugAdapter(mContext, setSuccessCallback,
                getResources().getStringArray(R.array.ea1_5ktlsi_engineer_debug_value), mData28_to_31, DEBUG_VALUE);

        if (addressList != null && valueList != null) {
            // Headers are added before setAdapter, because older Android versions throw
            // IllegalStateException when addHeaderView follows setAdapter.
            addressList.addHeaderView(HeaderView.listHeaderView(mContext, addressList, getString(R.string.debug_value_address)));
            valueList.addHeaderView(HeaderView.listHeaderView(mContext, valueList, getString(R.string.debug_data)));
            addressList.setAdapter(mAddressAdapter);
            valueList.setAdapter(mValueAdapter);
            // Rows of the data list cannot be clicked.
            valueList.setEnabled(false);
        }
        // Built once and shown again on every failure; its retry action runs both reads again.
        snackbar = Snackbar.make(mToolbar, R.string.activity_read_failed, Snackbar.LENGTH_LONG)
                .setAction(R.string.activity_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
    }

    private void setupData() {
        // Both reads share one task and one failure callback. There is no success callback, so the
        // lists refresh only from the two decode callbacks.
        new SolarTask(mContext, null, failedCallback)
                .add(3, 105, 4, decode105_to_108)
                .add(4, 28, 4, decode28_to_31)
                .execute();
    }

    private SolarTask.OnDataCallback decode105_to_108 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies in place so the adapter keeps the same array; a reply shorter than 8 bytes
            // makes arraycopy throw.
            System.arraycopy(data, 0, mData105_to_108, 0, mData105_to_108.length);
            mAddressAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode28_to_31 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData28_to_31, 0, mData28_to_31.length);
            mValueAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Given to both adapters; reads both blocks again and hides any failure snackbar still
     * showing.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private void showReadFailed() {
        snackbar.show();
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
}
