/*
 * Shows a settings list for one inverter model, filled from seven holding registers starting at
 * 0x601C that are read over a SolarTask. The read bytes are copied into one shared array that the
 * adapter decodes and redraws. For the "ea20_40ktlsi" device type, two input registers at 0x801C
 * are read first and checked against a threshold. A successful read dismisses the retry snackbar,
 * and a failed read shows it. The snackbar's retry action, the refresh menu item and the adapter's
 * write-success callback all re-run the same read.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KCommonSetAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA20_50KCommonSetActivity extends EBaseActivity implements View.OnClickListener {


    private Context mContext;

    /**
     * Seven 16-bit registers (0x601C to 0x6022) take 7 × 2 = 14 bytes. The adapter keeps this same
     * array, so it must be refilled in place and never reassigned.
     */
    private byte[] mData601c_to_6022 = new byte[14];

    private EA20_50KCommonSetAdapter mAdapter;

    private Snackbar snackbar;
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) snackbar.dismiss();
        }
    };

    /**
     * Handed to the adapter so that a successful write triggers a fresh read and the list shows
     * the device's new values.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };
    private SolarTask.OnDataCallback decode601c_to_6022 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies into the existing array rather than swapping references, because the adapter
            // holds this array.
            System.arraycopy(data, 0, mData601c_to_6022, 0, mData601c_to_6022.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode_32796_to_32797 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Reads the first two bytes big-endian. For example, bytes 0x00 0x16 give 22, which
            // still shows the toast, while 23 and above pass silently.
            if (SolarByteHelper.getIntFromByte2Big(data,0) <= 22) {
                //版本低无功能
                Toast.makeText(mContext, mContext.getResources().getString(R.string.activity_version_check), Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_common_setting);
        setupView();
        setupData();
    }

    private void setupView() {
        //init var
        mContext = this;

        //init view
        setupToolBar();

        ListView listView = (ListView) findViewById(R.id.fragment_common_setting);
        mAdapter = new EA20_50KCommonSetAdapter(mContext, setSuccessCallback, mData601c_to_6022);

        if (listView != null) {
            listView.setAdapter(mAdapter);
        }
        // The snackbar is built once here, so setupView must run before any read can fail and call
        // showReadFailed.
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
    }

    private void setupData() {
        // Only this device type queues the extra input-register read, and it runs ahead of the
        // holding-register read.
        if (DeviceManager.getInstance().getDeviceType().equals("ea20_40ktlsi")) {
            // function code 4: read input registers, 3: read holding registers
            new SolarTask(mContext, successCallback, readFailedCallback)
                    .add(4, 0x801C, 2, decode_32796_to_32797)
                    .add(3, 0x601C, 0x07, decode601c_to_6022).execute();
        } else {
            new SolarTask(mContext, successCallback, readFailedCallback).add(3, 0x601C, 0x07, decode601c_to_6022).execute();
        }


    }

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

    @Override
    public void onClick(View v) {

    }
}
