/*
 * Serves two engineer screens from one activity, chosen by the "index" intent extra: 2 for
 * calibration values and 3 for malfunction values. setupView sets the toolbar title and finds the
 * list and spinner. setupData then picks the spinner entries and buffer size for that index,
 * builds the list adapter over mData and the retry snackbar, and starts the first read. loadData
 * issues the read for the chosen index. decodeXx_Xx copies the reply into mData and refreshes the
 * list, while a failed read shows the snackbar. Picking a spinner entry scrolls the list to the
 * row at the same position.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KEG2_3Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA1_5KEGBt2_3Activity extends EBaseActivity {

    /**
     * Screen selector taken from the intent. Any value other than 2 or 3 falls back to the
     * calibration entries, read and buffer size, but gets no toolbar title from setupView.
     */
    private int mSettingIndex;
    private Context mContext;
    private ListView mListView;
    private byte[] mData;
    private Snackbar snackbar;
    private EA1_5KEG2_3Adapter mAdapter;
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer_bt2_3);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        // Without the extra the screen acts as index 2.
        mSettingIndex = getIntent().getIntExtra("index", 2);

        if (mSettingIndex == 2) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt2));
        } else if (mSettingIndex == 3) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt3));
        }

        setupToolBar();

        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
    }

    private void setupData() {
        ArrayAdapter<String> adapter;
        if (mSettingIndex == 2) {
            // Only the "ea1_5ktlsi" device type gets the first calibration title array, and every
            // other type gets the "II" array. The fallback branch below always uses the first
            // array.
            if (DeviceManager.getInstance().getDeviceType().equals("ea1_5ktlsi")) {
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.ea1_5ktlsi_enginner_calibration));
            } else {
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.ea1_5ktlsi_II_enginner_calibration));
            }
            // Buffer sizes are twice the read counts in loadData: a count of 14 gives 28 bytes for
            // index 2, and a count of 12 gives 24 bytes for index 3.
            mData = new byte[28];
        } else if (mSettingIndex == 3) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.ea1_5ktlsi_enginner_malfunction));
            mData = new byte[24];
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.ea1_5ktlsi_enginner_calibration));
            mData = new byte[28];
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Forces the shown selection to black text. It then scrolls the list so the row at
                // the spinner's position sits at the top, animated over 100 ms.
                TextView mTextView = (TextView) mSpinner.getSelectedView();
                mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                mListView.smoothScrollToPositionFromTop(position, 0, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // mData must already have its final size here, because the adapter is built on it and
        // every later read copies into this same array.
        mAdapter = new EA1_5KEG2_3Adapter(this, setSuccessCallback, mSettingIndex, mData);
        mListView.setAdapter(mAdapter);

        snackbar = Snackbar.make(mListView, R.string.activity_read_failed, Snackbar.LENGTH_LONG)
                .setAction(R.string.activity_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry only repeats the read; the adapter and snackbar built above are
                        // kept.
                        loadData();
                    }
                });

        loadData();
    }

    private void loadData() {
        // Index 3 reads with start 80 and count 12. Index 2 and any other value use start 48 and
        // count 14, matching the buffer sized in setupData.
        if (mSettingIndex == 2) {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 48, 14, decodeXx_Xx)
                    .execute();
        } else if (mSettingIndex == 3) {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 80, 12, decodeXx_Xx)
                    .execute();
        } else {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 48, 14, decodeXx_Xx)
                    .execute();
        }
    }

    private SolarTask.OnDataCallback decodeXx_Xx = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Fills the existing buffer in place, so the adapter shows the new values without
            // being rebuilt. A reply shorter than mData makes arraycopy throw.
            System.arraycopy(data, 0, mData, 0, mData.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Given to the adapter; starts a fresh read and hides any failure snackbar still showing.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    /**
     * Passed to SolarTask as its success callback, and refreshes the list once more.
     */
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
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
            // Refresh only reads again; the spinner, adapter and snackbar stay as built.
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }
}
