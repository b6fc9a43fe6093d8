/*
 * Reads device data through a SolarTask and shows it in a list whose adapter is handed a shared
 * 10-byte buffer. onCreate builds the list and adapter, then starts the read. A successful
 * response copies the bytes into the buffer and asks the adapter to decode and redraw. A failed
 * read shows a Snackbar with a retry action. The refresh menu item, that retry action and
 * setSuccessCallback (given to the adapter) all rerun the same read.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.adapter.GF10_120KRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 功能：GF10-120k-RS485界面
 */
public class GF10_120KRS485Activity extends EBaseActivity {

    private Context mContext;
    private Snackbar snackbar;

    private GF10_120KRS485Adapter mAdapter;
    /**
     * Filled in place, never reassigned, so the array reference passed to the adapter is the one
     * that receives new bytes.
     */
    private byte[] mData13_to_17 = new byte[10];

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };
    private SolarTask.OnDataCallback decode13_to_17 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] hexBytes) {
            // Copies exactly 10 bytes; a shorter response makes arraycopy throw, and extra bytes
            // are ignored.
            System.arraycopy(hexBytes, 0, mData13_to_17, 0, mData13_to_17.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            //设置成功后，刷新数据
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf10_120k_rs485);
        // setupView must run first so mAdapter exists before the read callback calls decode on it.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        ListView listview = (ListView) findViewById(R.id.listview);
        mAdapter = new GF10_120KRS485Adapter(mContext, setSuccessCallback, mData13_to_17);
        if (listview != null) {
            listview.setAdapter(mAdapter);
        }
    }

    /**
     * 描述：设置数据
     */
    private void setupData() {
        // Each read replaces the Snackbar, dismissing the earlier one so two failure messages are
        // not shown at once.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Assigned before the task starts, so showReadFailed finds it set; it is shown only when
        // the read fails.
        snackbar = Snackbar
                .make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
        // Only the failure callback is passed here; success is handled per request by
        // decode13_to_17.
        final SolarTask solarTask = new SolarTask(mContext, null, readFailedCallback);
        solarTask.add(3, 13, 17, decode13_to_17).execute();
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
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 描述：显示读取失败的Snackbar
     */
    private void showReadFailed() {
        // Shows the Snackbar built by the latest setupData call; its retry action starts another
        // read.
        snackbar.show();
    }
}
