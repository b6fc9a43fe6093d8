/*
 * Shows a list of communication values of the connected device, read as one block starting at
 * address 0x10 into a shared 8-byte buffer. The adapter receives that buffer at construction, so
 * each read copies new bytes into it and then asks the adapter to decode and redraw. The adapter
 * also gets setSuccessCallback, whose run re-reads the block. Failed reads show a retry snackbar,
 * and the refresh menu item repeats the read.
 */
package com.lanmevia.solarassist.device.device.ea3khd.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea3khd.adapter.EA3KHDCommunicateAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

@SuppressWarnings("FieldCanBeLocal")
public class EA3KHDCommunicateActivity extends EBaseActivity {

    private Context mContext;

    private Snackbar snackbar;

    private EA3KHDCommunicateAdapter mAdapter;

    /**
     * Four two-byte values, 16 to 19 (0x10 to 0x13), hence 8 bytes; the array is filled in place
     * and never reassigned, so the reference given to the adapter keeps pointing at current data.
     */
    private byte[] mData16_to_19 = new byte[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea3khd_communication);
        initView();
        initData();
    }

    private void showReadFailed() {
        snackbar.show();
    }

    private void initView() {
        mContext = this;
        setupToolBar();
        initListView();
        initSnackBar();
    }

    private void initListView() {
        ListView mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new EA3KHDCommunicateAdapter(mContext, setSuccessCallback, mData16_to_19);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    private void initSnackBar() {
        snackbar = Snackbar.make(mToolbar,
                getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData();
                            }
                        });
    }

    private void initData() {
        // No success callback is passed, so a retry snackbar left from an earlier failure is not
        // dismissed by a later successful read.
        new SolarTask(mContext, null, readFailedCallback)
                .add(0x03, 0x10, 0x04, decode3_to_8)
                .execute();
    }

    private SolarTask.OnDataCallback decode3_to_8 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // data must hold at least 8 bytes, otherwise System.arraycopy throws; decode must come
            // after the copy so the adapter works on the new bytes.
            System.arraycopy(data, 0, mData16_to_19, 0, mData16_to_19.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            initData();
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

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
            initData();
        }
        return super.onOptionsItemSelected(item);
    }

}
