/*
 * Shows and edits one of three engineering setting groups, picked by the "index" extra: 2 reads 88
 * registers from 63, 3 reads registers 151–282 in two halves plus the rating text at 315, and any
 * other value reads 30 registers from 283. Every group also reads register 39, but its clickable
 * row is visible only for group 3. Raw reply bytes land in mData, the array handed to
 * EA20_40KEG2_4Adapter, which renders the list. A successful write, from the adapter or from the
 * register-39 dialog, runs loadData again. onCreate must call setupView before setupData, because
 * setupData changes views and builds the adapter that the read callbacks use.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter.EA20_40KEG2_4Adapter;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.request.SolarTask.OnDataCallback;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

/**
 * 用于小工程工作模式设置：工频定标采样设置、出错数据设置、故障穿越率设置
 */
public class EA20_40KEGBt2_3_4Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    /**
     * Group selector: 2, 3 or anything else. It is set from the intent in setupView and read by
     * the title choice, setupData and loadData.
     */
    private int mSettingIndex;

    // 电网标准码
    private RelativeLayout mLayoutC39;
    private TextView mText39;

    private Spinner mSpinner;
    private ListView mListView;

    private EA20_40KEG2_4Adapter mAdapter;
    /**
     * Sized per group in setupData at two bytes per register: 176, 264 or 60 bytes. The decode
     * callbacks copy into this array instead of replacing it, so the array reference given to the
     * adapter stays the same.
     */
    private byte[] mData;

    /**
     * Last value read from register 39. The dialog compares choices against it so that an
     * unchanged value is not written.
     */
    private int mIndex39 = 0;

    private Snackbar snackbar;

    /**
     * Success callback of every read task in loadData. For group 3 it is the only list refresh,
     * because the two half decoders only copy bytes.
     */
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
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

    private OnDataCallback decode39 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Takes the first two bytes of the reply through getIntFromByte2Big and shows the
            // matching entry.
            mIndex39 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA39();
        }
    };

    // 出错数据设置
    private OnDataCallback decode315_to_317 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Falls back to 35 when the text is not a number or is not one of the accepted
            // ratings.
            int power = 35; //40K默认额定功率35
            try {
                // The three registers give 6 bytes, decoded as three UTF-16 characters; with no
                // byte-order mark, Java reads them big-endian. For example, '0','2','0' parses to
                // 20 and is accepted, while "025" parses to 25 and leaves 35.
                String str = new String(data, 0, 6, "utf-16");
                int kw = Integer.parseInt(str);
                if (kw == 10 || kw == 15 || kw == 20 || kw == 30 || kw == 33 || kw == 35 || kw == 40) {
                    power = kw;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on every path, so the adapter gets either the parsed rating or the default.
            mAdapter.setRatedPower(power);
        }
    };

    private OnDataCallback decode63_to_151 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Copies mData.length bytes, which is 176 here because this decoder runs only for
            // group 2 (88 registers).
            System.arraycopy(data, 0, mData, 0, mData.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    // 故障穿越率设置
    private OnDataCallback decode283_to_313 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Copies 60 bytes, the 30 registers starting at 283.
            System.arraycopy(data, 0, mData, 0, mData.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    // 出错数据设置，前半段
    private OnDataCallback decode151_to_216 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Registers 151–216 fill bytes 0–131 of the 264-byte buffer. Nothing is refreshed
            // here; successCallback does that.
            System.arraycopy(data, 0, mData, 0, 132);
        }
    };

    // 出错数据设置，后半段
    private OnDataCallback decode217_to_283 = new OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Registers 217–282 continue at byte offset 132, so the two reads together fill bytes
            // 0–263.
            System.arraycopy(data, 0, mData, 132, 132);
        }
    };

    /**
     * Given to the adapter and to the register-39 write. After a write succeeds it rereads the
     * whole group, so the screen shows the device's values.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_engineer_bt2_3_4);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        // With no extra the value is 0, which takes the last branch everywhere (the 60-byte
        // group).
        mSettingIndex = getIntent().getIntExtra("index", 0);
        if (mSettingIndex == 2) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt2));
        } else if (mSettingIndex == 3) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt3));
        } else if (mSettingIndex == 4) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt4));
        } else {
            // Unknown groups get an empty title, set directly on the toolbar before setupToolBar
            // runs.
            mToolbar.setTitle("");
        }
        setupToolBar();

        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);

        mText39 = (TextView) findViewById(R.id.textview_a39);
        mLayoutC39 = (RelativeLayout) findViewById(R.id.layout_c39);
        mLayoutC39.setOnClickListener(this);
    }

    private void setupData() {

        ArrayAdapter<String> spinnerAdapter;

        if (mSettingIndex == 2) { // 工频定标采样设置
            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea20_40ktlsi_enginner_calibration));
            mData = new byte[176];
            mLayoutC39.setVisibility(View.GONE);

        } else if (mSettingIndex == 3) { // 出错数据设置
            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea20_40ktlsi_enginner_malfunction));
            mData = new byte[264];
            mLayoutC39.setVisibility(View.VISIBLE);

        } else { // 电网过欠压设置
            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea20_40ktlsi_enginner_initialization));
            mData = new byte[60];
            mLayoutC39.setVisibility(View.GONE);
        }

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
        // Spinner positions match list positions. Choosing an entry scrolls the list to that row
        // over 100 ms and colours the selected label black.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));
                mListView.smoothScrollToPositionFromTop(position, 0, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Built after mData is allocated, since the adapter receives this array. It must exist
        // before loadData, because the decode callbacks call it.
        mAdapter = new EA20_40KEG2_4Adapter(this, setSuccessCallback, mSettingIndex, mData);
        mListView.setAdapter(mAdapter);

        // Created once and reused by showReadFailed; its retry action runs loadData again.
        snackbar = Snackbar.make(mListView, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        // Each branch reads register 39 as well, so mIndex39 stays current for the dialog.
        if (mSettingIndex == 2) { // 工频定标采样设置
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 39, 1, decode39)
                    .add(3, 63, 88, decode63_to_151)
                    .execute();

        } else if (mSettingIndex == 3) { // 出错数据设置
            // The two 66-register reads split 151–282 into halves. Address 315 with count 3
            // supplies the rating text.
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 39, 1, decode39)
                    .add(3, 315, 3, decode315_to_317)
                    .add(3, 151, 66, decode151_to_216)
                    .add(3, 217, 66, decode217_to_283)
                    .execute();

        } else { // 电网过欠压设置
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 39, 1, decode39)
                    .add(3, 283, 30, decode283_to_313)
                    .execute();
        }
    }

    private void displayTextA39() {
        String[] strings = getResources().getStringArray(R.array.sea20_40ktlsi_enginner_address39);
        // Negative or too-large values from the device are shown as the first entry, so strings[]
        // is never indexed out of range. mIndex39 keeps the device's value, so picking the first
        // item still writes it.
        int index = mIndex39;
        if (index < 0 || index >= strings.length) {
            index = 0;
        }
        mText39.setText(strings[index]);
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
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        String[] strings39 = getResources().getStringArray(R.array.sea20_40ktlsi_enginner_address39);
        // -1 leaves no item checked when the stored value has no list entry.
        int checked = (mIndex39 >= 0 && mIndex39 < strings39.length) ? mIndex39 : -1;
        if (v.getId() == R.id.layout_c39) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.grid_standard_code).setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(strings39, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Picking the device's current entry sends nothing. Any other choice is
                            // written to register 39, and a successful write reloads all data.
                            if (which == mIndex39) {
                                return;
                            }
                            new SolarRequest(mContext, setSuccessCallback).sendData(39, (short) which);
                        }
                    }).create().show();
        }
    }
}
