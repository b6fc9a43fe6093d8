/*
 * Lets the user assign device categories to a collector and its sub-devices returned for a serial
 * number, then submits them to add the devices to a station. The intent's device data holds either
 * a current set (info/subs) or an old set (old.info/old.subs); flag records which one is used, and
 * every handler reads and writes only that set. The category tree is fetched once, and its
 * response fills the collector spinner and the sub-device type list. DeviceBySnAdapter shares that
 * type list by reference, so its row spinners follow the collector choice. Collector and row
 * selections write ids straight into the parcelled object, and the save menu item posts that same
 * object.
 */
package com.lanmevia.solarcloud.feature.station.device.increase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonAddDevice;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonDeviceGroup;
import com.lanmevia.solarcloud.data.bean.JsonInfoAdd;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.station.device.edit.DeviceTypeAdapter;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 根据SN返回的列表，设置id类型：实现
 */
public class DeviceBySnActivity extends BaseNetActivity {

    private DeviceTypeAdapter mDeviceTypeAdapter;
    private ListView mListview;
    private Context mContext;
    private Spinner mCollectTypeSpinner;
    /**
     * Collector categories, one per collector group in the fetched tree and in response order, so
     * spinner position i maps to collector group i.
     */
    private List<JsonDeviceGroup.DeviceGroup.Normal> mDeviceCollectList;
    /**
     * Sub-device categories of the selected collector group; the same list instance is handed to
     * the row adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<JsonDeviceGroup.DeviceGroup.Normal> mDeviceList;
    private JsonAddDevice.addDevice mData;
    private TextView mTexCollectName;
    private DeviceBySnAdapter mBySnAdapter;
    private JsonDeviceGroup.DeviceGroup mDeviceTypeData;
    private int collectNum;
    /**
     * Index of the collector group whose info id matches the incoming collector category; it stays
     * 0 when none matches.
     */
    private int select1;
    private JsonInfoAdd mSaveData;
    private String mStationTypeEnum;
    private int mStationId;
    private int mStationType;
    private int flag=0;//0：使用 info/subs，1：使用 old.info/old.subs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initView must run first, because initSpinner creates mDeviceList, which initListview
        // passes to the row adapter.
        initView();
        initData();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_bysn;
    }

    private void initView() {
        initSpinner();
        initToolBar();
        mTexCollectName = (TextView) findViewById(R.id.collect_name);
    }

    private void initData() {
        mData = getIntent().getParcelableExtra("device_data");
        mStationTypeEnum=getIntent().getExtras().getString("station_type_enum");
        mStationId=getIntent().getExtras().getInt("station_id",-1);
        mStationType = getIntent().getExtras().getInt("station_device_type",-1);
        // A present info selects the current set (flag 0); otherwise the old set is read and flag
        // becomes 1.
        if (mData.info!=null) {
            mTexCollectName.setText(mData.info.deviceName);
            flag=0;
        }else{
            mTexCollectName.setText(mData.old.info.deviceName);
            flag=1;
        }
        // The request is asynchronous and initListview runs before its response, so the rows first
        // show with an empty type list.
        getDeviceTypeData();
        initListview();
    }

    private void initListview() {
        mListview = (ListView) findViewById(R.id.device_list_spinner);
        if (flag==0) {
            mBySnAdapter = new DeviceBySnAdapter(mContext, mDeviceList, mData.subs);
        }else{
            mBySnAdapter = new DeviceBySnAdapter(mContext, mDeviceList,mData.old.subs);
        }
        mListview.setAdapter(mBySnAdapter);
        mBySnAdapter.setOnItemRefuseClickListener(new DeviceBySnAdapter.onItemRefuseListener() {
            @Override
            public void onRefuseClick(int position, int type) {
                if (flag==0) {
                    // type is a position in mDeviceList and is turned into that category's id;
                    // e.g. type 2 with ids [11,12,13] stores 13 on the sub at position.
                    mData.subs.get(position).deviceCategoryId = mDeviceList.get(type).id;
                    Log.e("item device",position+"  "+type);
                    Log.e("item device set", "" + mData.subs.get(position).deviceCategoryId);
                }else{
                    mData.old.subs.get(position).deviceCategoryId = mDeviceList.get(type).id;
                }
            }
        });
    }

    private void getDeviceTypeData() {
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getDeviceTypeGroup(mTypeCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            mSaveData = new JsonInfoAdd();
            // devices references mData itself, so the ids already written by the spinners are
            // sent, and the clearing below also changes mData.
            mSaveData.devices = mData;
            mSaveData.shareable = false;
            mSaveData.snType = mStationType;
            // "PE" maps to system type 3; "Solar" and any other value map to 1.
            if(mStationTypeEnum.equals("Solar")){
                mSaveData.systemType=1;
            }else if(mStationTypeEnum.equals("PE")){
                mSaveData.systemType=3;
            }else{
                mSaveData.systemType=1;
            }
            mSaveData.stationId = mStationId;
            // Only the set chosen by flag is sent: the other set's info is nulled and its subs
            // list emptied.
            if (flag==0){
                mSaveData.devices.old.info=null;
                mSaveData.devices.old.subs.clear();
            }else{
                mSaveData.devices.info=null;
                mSaveData.devices.subs.clear();
            }
            mRequest = SolarAPI.addDeviceInfo(mSaveData, mSaveCallback);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initSpinner() {
        mCollectTypeSpinner = (Spinner) findViewById(R.id.spinner_template);
        mDeviceCollectList = new ArrayList<>();
        mDeviceList = new ArrayList<>();
        mDeviceTypeAdapter = new DeviceTypeAdapter(mContext, mDeviceCollectList);
        mCollectTypeSpinner.setAdapter(mDeviceTypeAdapter);
        mCollectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                collectNum = position;
                if (flag==0) {
                    // The chosen collector group's category id is written into the collector info
                    // of the active set.
                    mData.info.deviceCategoryId = mDeviceCollectList.get(position).id;
                }else{
                    mData.old.info.deviceCategoryId = mDeviceCollectList.get(position).id;
                }
                mDeviceList.clear();
                // Refills the shared list with the chosen group's sub categories and notifies the
                // row adapter, so every row spinner is rebuilt against the new types.
                mDeviceList.addAll(mDeviceTypeData.collector.get(position).subs);
                mBySnAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private final StringCallback mSaveCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, result)) {
                showToastShort(R.string.increase_device_success);
                // On success Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE is returned to the
                // caller before the screen closes.
                setResult(Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };
    private final StringCallback mTypeCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceGroup result = GsonUtils.toBean(JsonDeviceGroup.class, response);
            if (checkResponseState(mContext, result)) {
                if (result.data!=null){
                    mDeviceTypeData=result.data;
                    if (flag==0) {
                        // Adds every collector's info to the spinner list and keeps the last index
                        // whose id equals the incoming collector category; e.g. ids [5,7,9] with
                        // category 7 gives select1 = 1.
                        for (int i = 0; i < mDeviceTypeData.collector.size(); i++) {
                            mDeviceCollectList.add(mDeviceTypeData.collector.get(i).info);
                            if (mData.info.deviceCategoryId == mDeviceTypeData.collector.get(i).info.id) {
                                select1 = i;
                            }
                        }
                    }else{
                        for (int i = 0; i < mDeviceTypeData.collector.size(); i++) {
                            mDeviceCollectList.add(mDeviceTypeData.collector.get(i).info);
                            if (mData.old.info.deviceCategoryId == mDeviceTypeData.collector.get(i).info.id) {
                                select1 = i;
                            }
                        }
                    }
                    // Seeds the sub type list from the matched group, and setSelection then moves
                    // the collector spinner to that group.
                    mDeviceList.addAll(mDeviceTypeData.collector.get(select1).subs);
                    mBySnAdapter.notifyDataSetChanged();
                    mDeviceTypeAdapter.notifyDataSetChanged();
                    mCollectTypeSpinner.setSelection(select1);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Dismisses the progress dialog opened in getDeviceTypeData after both success and
            // error.
            dismissPDialog();
        }
    };
}
