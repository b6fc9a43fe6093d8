/*
 * Lets the user pick a device type for each device in the list passed in the "result" intent
 * extra, then submits all choices at once. onCreate first starts the type list request, and only
 * its successful reply builds the list view, so the adapter exists only after that reply. The
 * complete button reads each row's chosen categoryld from the adapter, pairs it with the device id
 * and sends the pairs as one JSON string; success opens MainActivity. A progress dialog covers
 * each request and is closed in onAfter.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonDeviceIncrease;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.data.model.DeviceType;
import com.lanmevia.solarcloud.data.model.Devices;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DeviceTypeEditActivity extends BaseNetActivity {
    private List<JsonDeviceIncrease.IncreaseDeviceInfo> mFindList;
    private List<JsonDeviceType.DeviceType> mDeviceTypeList;
    private List<JsonDeviceIncrease.IncreaseDeviceInfo> mDataList;
    private DeviceTypeEditAdapter mAdapter;
    private Context mContext;
    private List<Integer> mIntFindList;
    private List<Integer> mPropertyEdtList;
    private List<Integer> mCateidList;
    private Devices devicesEdit;

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_typeedit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        // The reply callback adds to mDeviceTypeList, which initView creates, so initView must
        // have finished before the reply is handled, even though the request starts one call
        // earlier in initData.
        initData();
        initView();
    }

    private void initView() {
        mIntFindList = new ArrayList<>();
        mPropertyEdtList = new ArrayList<>();
        mCateidList = new ArrayList<>();
        mDeviceTypeList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mFindList = new ArrayList<>();
        initToolBar();
    }

    private void initData() {
        getDeviceTypeData();
    }

    private void getDeviceTypeData() {
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getDeviceType(mTypeCallback);
    }

    private final StringCallback mTypeCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceType jsonDeviceType = GsonUtils.toBean(JsonDeviceType.class, response);
            if (checkResponseState(mContext, jsonDeviceType)) {
                // A reply with null data passes the check but builds no list, leaving mAdapter
                // null so complete() does nothing.
                if (jsonDeviceType.data != null) {
                    mDeviceTypeList.addAll(jsonDeviceType.data);
                    setListView();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    @OnClick(R.id.edit_device_type)
    public void complete() {
        // Before the type list has loaded there is no adapter and no rows, so the click is
        // ignored.
        if (mAdapter == null) {
            return;
        }
        DeviceType deviceType = getTextData();
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.editDeviceType(deviceType, meditCallback);
    }

    private final StringCallback meditCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                showToastLong(R.string.increase_device_success);
                jumpActivity(MainActivity.class, true);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setListView() {
        // Requires the "result" extra holding a JsonDeviceIncrease; its data becomes the row list
        // that the adapter edits in place.
        JsonDeviceIncrease jsonDevice = getIntent().getParcelableExtra("result");
        mDataList = jsonDevice.data;
        ListView mListView = (ListView) findViewById(R.id.device_typeedit_listview);
        /**
         * 绑定adapter
         */
        mAdapter = new DeviceTypeEditAdapter(mContext, mDataList, mDeviceTypeList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取widget数据
     *
     * @return 设备类型数据
     */
    private DeviceType getTextData() {
        Gson gson = new Gson();
        DeviceType devEdit = new DeviceType();
        // devicesList and mDataList are indexed by the same row position; the loop runs over the
        // size of mDataList, so the adapter's list must be at least that long.
        List<JsonDeviceIncrease.IncreaseDeviceInfo> devicesList = mAdapter.getDevicesList();                  //从adapter获取数据
        int count = mDataList.size();
        mCateidList.clear();
        mPropertyEdtList.clear();
        // Builds two parallel lists, chosen category ids and device ids, cleared first so repeated
        // clicks do not append to the previous attempt.
        for (int i = 0; i < count; i++) {
            mCateidList.add(devicesList.get(i).categoryld);
            mPropertyEdtList.add(mDataList.get(i).id);
        }
        List<Devices> listEdits = new ArrayList<>();
        int deviceCount = mDataList.size();
        // Zips the two lists into Devices pairs; e.g. rows with ids 11 and 12 and chosen
        // categories 3 and 7 give {categoryId 3, deviceId 11} and {categoryId 7, deviceId 12}.
        for (int i = 0; i < deviceCount; i++) {
            devicesEdit = new Devices();
            devicesEdit.categoryId = mCateidList.get(i);
            devicesEdit.deviceId = mPropertyEdtList.get(i);
            listEdits.add(devicesEdit);
        }
        // The pairs travel as a JSON array string inside DeviceType.devices, not as a nested
        // object.
        String listEdit = gson.toJson(listEdits);
        devEdit.devices = listEdit;
        return devEdit;
    }
}
