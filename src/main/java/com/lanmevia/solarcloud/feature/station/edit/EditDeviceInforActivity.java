/*
 * Edits one device's name and type. It fills the name from the intent, loads the device type
 * groups, and fills a spinner with the list chosen by typeSign, preselecting the device's current
 * category. Saving sends the device id, the trimmed name, the selected type id and a value derived
 * from station_type. A successful save closes the screen.
 */
package com.lanmevia.solarcloud.feature.station.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonDeviceGroup;
import com.lanmevia.solarcloud.feature.station.device.edit.DeviceTypeAdapter;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Desc: 修改设备信息
 */
public class EditDeviceInforActivity extends BaseNetActivity {

    private Context mContext;
    /**
     * 1 uses the normal type list, 2 the info entry of each collector, and 3 the subs list of the
     * parent collector.
     */
    private int mTypeSign;//编辑设备类型
    private int mTemplate;//判断模版id
    /**
     * Read only when mTypeSign is 3.
     */
    private int parentCategoryId;//父设备id
    private int deviceId;
    private int categoryId;
    /**
     * Holds the id of the selected type entry, not its position, and is sent as the type on save.
     */
    private int mLastPosition;//当前选择的类型
    private String name;
    private boolean show;
    private EditText mEdtname;
    private Spinner mDeviceTypeSpinner;
    private JsonDeviceGroup.DeviceGroup mDeviceTypeData;
    private DeviceTypeAdapter mDeviceTypeAdapter;
    /**
     * Backs the spinner adapter. It is filled in place once the type data arrives.
     */
    private List<JsonDeviceGroup.DeviceGroup.Normal> mDeviceNormalList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initView runs first: initSpinner reads typeSign and attaches the empty adapter that the
        // type callback fills later.
        initView();
        initData();
    }

    private void initView() {
        mEdtname = (EditText) findViewById(R.id.device_name);
        initSpinner();
        initToolBar();
    }

    private void initData() {
        mTemplate = getIntent().getExtras().getInt("station_type");
        // A default of -1 marks a missing device id or category id.
        deviceId = getIntent().getIntExtra("deviceid", -1);
        categoryId = getIntent().getIntExtra("categoryid", -1);
        name = getIntent().getStringExtra("name");
        show = getIntent().getBooleanExtra("show", true);
        setData();
        getDeviceTypeData();
    }

    /**
     * 回显数据
     */
    private void setData() {
        mEdtname.setText(name);

    }

    /**
     * 获取设备类型数据
     */
    private void getDeviceTypeData() {
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getDeviceTypeGroup(mTypeCallback);
    }

    /**
     * 初始化Spinner下拉控件
     */
    private void initSpinner() {

        // Read here rather than in initData because initSpinner runs first.
        mTypeSign = getIntent().getIntExtra("typeSign", -1);
        if (mTypeSign == 3) {
            parentCategoryId = getIntent().getIntExtra("parentCategoryid", -1);
        }
        mDeviceTypeSpinner = (Spinner) findViewById(R.id.spinner_template);
        mDeviceNormalList = new ArrayList<>();
        mDeviceTypeAdapter = new DeviceTypeAdapter(mContext, mDeviceNormalList);
        mDeviceTypeSpinner.setAdapter(mDeviceTypeAdapter);
        mDeviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also runs for the selection set after loading, so mLastPosition holds the
                // current category's id unless the user picks another.
                mLastPosition = mDeviceNormalList.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * 设备类型
     */
    private final StringCallback mTypeCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceGroup root = GsonUtils.toBean(JsonDeviceGroup.class, response);
            if (checkResponseState(mContext, root) && root.data != null) {
                mDeviceTypeData = root.data;
                //为直接无信息操作的设备
                if (mTypeSign == 1) {
                    // Kind 1 offers the normal type list.
                    mDeviceNormalList.addAll(mDeviceTypeData.normal);
                } else if (mTypeSign == 2) {//集中器设备
                    // Kind 2 offers one entry per collector, taken from its info.
                    for (int i = 0; i < mDeviceTypeData.collector.size(); i++) {
                        mDeviceNormalList.add(mDeviceTypeData.collector.get(i).info);

                    }
                } else if (mTypeSign == 3) {
                    // Kind 3 looks for the collector whose info.id equals parentCategoryId. If
                    // none matches, index 0 stays, so the first collector's subs are used. If
                    // several match, the last one wins.
                    int position = 0;
                    for (int o = 0; o < mDeviceTypeData.collector.size(); o++) {
                        if (parentCategoryId == mDeviceTypeData.collector.get(o).info.id) {
                            position = o;
                        }
                    }
                    mDeviceNormalList.addAll(mDeviceTypeData.collector.get(position).subs);
                }

                mDeviceTypeAdapter.notifyDataSetChanged();
                //显示spinner
                int pos = 0;
                // pos becomes the index of the entry whose id equals categoryId, falling back to
                // 0. For example, with ids 5, 8 and 9 and categoryId 8, pos is 1.
                for (int i = 0; i < mDeviceNormalList.size(); i++) {
                    if (categoryId == mDeviceNormalList.get(i).id) {
                        pos = i;
                    }
                }
                mDeviceTypeSpinner.setSelection(pos);

            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Dismissed after both a response and an error.
            dismissPDialog();
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_inforedit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.save) {
            submitData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交设备信息修改请求
     */
    private void submitData() {
        String name = mEdtname.getText().toString().trim();
        // Template 1 sends 1 and template 2 sends 3. Any other template sends no request.
        if (mTemplate == 1) {
            mRequest = SolarAPI.deviceInforEdit(deviceId, name, mLastPosition, 1, mSaveCallBack);

        } else if (mTemplate == 2) {
            mRequest = SolarAPI.deviceInforEdit(deviceId, name, mLastPosition, 3, mSaveCallBack);

        }


    }

    /**
     * 提交设备信息修改回调
     */
    private final StringCallback mSaveCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase root = GsonUtils.toBean(JsonBase.class, response);
            // On success the screen closes, and the list screen reloads in its onRestart.
            if (checkResponseState(mContext, root)) {
                showToastShort(R.string.modify_success);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };


}
