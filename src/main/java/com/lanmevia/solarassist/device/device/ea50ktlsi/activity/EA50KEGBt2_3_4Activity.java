/*
 * Serves engineering buttons 2, 3 and 4 from one screen, chosen by the "index" intent extra.
 * Values 2 and 3 pick their own label set, buffer and reads, and any other value falls back to the
 * button-4 set. In every mode, reads fill mData, which is handed to one list adapter, and a
 * spinner scrolls that list to a chosen row. Mode 3 also reads address 37 and shows a row for it,
 * whose dialog writes a new choice back to the same address. setSuccessCallback is passed to the
 * list adapter and to the dialog's write, and it repeats the mode's reads.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lanmevia.solarassist.device.device.ea50ktlsi.adapter.EA50KEG2_4Adapter;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

/**
 * ea50 Tlse 按键2,3,4相同的界面
 */
public class EA50KEGBt2_3_4Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private Snackbar snackbar;

    private byte[] mData;

    /**
     * Mode from the intent extra, defaulting to 0. Only 2, 3 and 4 get their own toolbar title,
     * and every value other than 2 and 3 gets the button-4 data layout.
     */
    private int mSettingIndex;

    private ListView mListView;

    private Spinner mSpinner;

    private EA50KEG2_4Adapter mSEAdapter;

    private RelativeLayout mLayoutC39;

    private TextView mText37;

    /**
     * Raw value of address 37, read only in mode 3. It may fall outside the string array, so the
     * display and the dialog range-check it.
     */
    private int mIndex37 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_engineer_bt2_3_4);
        // 控件的实例化以及监听事件
        setupView();
        // 设定数据以及更新数据
        setupData();
    }

    private void setupView() {
        mContext = this;
        Intent intent = getIntent();
        mSettingIndex = intent.getIntExtra("index", 0);
        if (mSettingIndex == 2) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt2));
        } else if (mSettingIndex == 3) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt3));
        } else if (mSettingIndex == 4) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt4));
        } else {
            // Any other mode keeps the activity's own title, set on the toolbar before
            // setupToolBar runs.
            mToolbar.setTitle(getTitle());
        }
        setupToolBar();
        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mText37 = (TextView) findViewById(R.id.textview_a39);
        mLayoutC39 = (RelativeLayout) findViewById(R.id.layout_c39);
        // The click listener is attached in every mode, but setupData shows this row only for mode
        // 3.
        mLayoutC39.setOnClickListener(this);
    }

    private void setupData() {
        // Retry calls loadData rather than setupData, so the buffer and adapter built below are
        // reused.
        snackbar = Snackbar
                .make(mListView, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
        ArrayAdapter<String> adapter;
        if (mSettingIndex == 2) {
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    getResources()
                            .getStringArray(
                                    R.array.ea50ktlsi_enginner_calibration_setting));
            // 152 bytes hold the two mode-2 reads: counts 42 and 34, copied as 84 bytes at offset
            // 0 and 68 bytes at offset 84.
            mData = new byte[152];
            mLayoutC39.setVisibility(View.GONE);
        } else if (mSettingIndex == 3) {
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    getResources()
                            .getStringArray(
                                    R.array.ea50ktlsi_enginner_malfunction_setting));
            // Sized for the single 60-count read at 0x005d, copied as 120 bytes.
            mData = new byte[120];
            mLayoutC39.setVisibility(View.VISIBLE);
        } else {
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    getResources()
                            .getStringArray(
                                    R.array.ea50ktlsi_enginner_through_setting));
            // Matches the 34-count read at 0x0099, copied as mData.length, that is 68 bytes.
            mData = new byte[68];
            mLayoutC39.setVisibility(View.GONE);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ((TextView) mSpinner.getSelectedView())
                        .setTextColor(ContextCompat.getColor(mContext, R.color.black));
                // Spinner positions are used directly as list rows; the chosen row is scrolled to
                // the top over 100 ms.
                mListView.smoothScrollToPositionFromTop(position, 0, 100);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter gets the mode and the buffer, so mData must be allocated above before this
        // line.
        mSEAdapter = new EA50KEG2_4Adapter(this, setSuccessCallback, mSettingIndex, mData);

        mListView.setAdapter(mSEAdapter);
        // Reading starts only after the adapter exists, because the decoders and successCallback
        // call notifyDataSetChanged on it.
        loadData();
    }

    private void loadData() {
        if (mSettingIndex == 2) {
            // Only mode 2 sets a retry count on its task.
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 0x0033, 42, decode51_to_92)
                    .add(3, 0x00e8, 34, decode232_to_265)
                    .setRetryCount(1)
                    .execute();
        } else if (mSettingIndex == 3) {
            // Mode 3 reads address 37 alongside the 60-count block that fills all 120 bytes.
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 37, 1, decode37)
                    .add(3, 0x005d, 60, decode93_to_152)
                    .execute();
        } else {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 0x0099, 34, decode153_to_186)
                    .execute();
        }
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            // Redraws the list once all reads succeed. In mode 3 this is the only redraw after
            // decode93_to_152 copies its data.
            mSEAdapter.notifyDataSetChanged();
            if (snackbar != null)
                snackbar.dismiss();
        }
    };

    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode51_to_92 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // First part of the mode-2 buffer, bytes 0–83; decode232_to_265 fills bytes 84–151.
            System.arraycopy(data, 0, mData, 0, 84);
            mSEAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode232_to_265 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData, 84, 68);
            mSEAdapter.notifyDataSetChanged();
        }
    };

    // 读取37号地址的数据解码程序
    private SolarTask.OnDataCallback decode37 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Stores the value decoded from the start of the reply, then updates the row text.
            mIndex37 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA37();
        }
    };

    private SolarTask.OnDataCallback decode93_to_152 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData, 0, 120);

        }
    };

    private SolarTask.OnDataCallback decode153_to_186 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies the whole 68-byte buffer, so the reply must hold at least that many bytes.
            System.arraycopy(data, 0, mData, 0, mData.length);
            mSEAdapter.notifyDataSetChanged();
        }
    };

    // 显示用户选择的出口标准
    private void displayTextA37() {
        //取出出口标准文本列表
        String[] maps = getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address37);
        // An out-of-range value is shown as entry 0. mIndex37 keeps the device's value, so picking
        // the first item still writes it.
        int index = mIndex37;
        if (index < 0 || index >= maps.length)
            index = 0;
        //显示文本
        mText37.setText(maps[index]);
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
            // Refresh reruns only the reads for the current mode; the snackbar and adapter stay as
            // they are.
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 用户输入后,在成功返回后要重新加载A37的值
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    @Override
    public void onClick(View v) {
        //取出出口标准文本列表
        String[] maps = getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address37);
        // A value outside the array opens the dialog with no item checked, so any pick differs
        // from it and is written.
        int checked = (mIndex37 >= 0 && mIndex37 < maps.length) ? mIndex37 : -1;

        if (v.getId() == R.id.layout_c39) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.grid_standard_code)
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(maps, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 用户选择的编号和原值相同,直接退出
                            if (which == mIndex37)
                                return;

                            // 把新值写入37号地址
                            SolarRequest request = new SolarRequest(mContext, setSuccessCallback);
                            // 0x0025 equals 37, the address decode37 reads. A successful write
                            // reruns loadData, which rereads address 37 together with the mode-3
                            // block.
                            request.sendData(0x0025, (short) which);
                        }
                    })
                    .create();
            dialog.show();
        }
    }

}
