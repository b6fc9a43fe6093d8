/*
 * Shows a station's devices as an expandable list, with each top-level device as a group and its
 * subdevices as children, and lets the user delete a device or open the editor for any row.
 * Loading is two chained requests. The device-list request runs first, and only a non-empty
 * successful result starts the device-type request, whose onAfter closes the progress dialog and
 * stops the swipe spinner. The device and type lists are created once and shared with the adapter,
 * so every reload clears and refills them in place and then calls notifyDataSetChanged. A reload
 * runs at start, on restart, on pull-to-refresh, after a successful delete, and from the empty or
 * network-error stub views.
 */
package com.lanmevia.solarcloud.feature.station.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonDeviceTreeEdit;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Desc: 编辑设备
 */
public class EditDeviceActivity extends BaseNetLayoutActivity {
    /**
     * The activity itself, used as context for the adapter, dialogs and intents.
     */
    private Context mContext;
    private int mStationId;
    /**
     * Top-level devices from the device-list response. The adapter holds this same instance, so it
     * is refilled with clear and addAll and never reassigned.
     */
    private List<JsonDeviceTreeEdit.DeviceEdit.Privates> deviceEditList;
    /**
     * Device types filled by the type request. This same instance is handed to the adapter.
     */
    private List<JsonDeviceType.DeviceType> mDeviceTypeList;
    private EditDeviceAdapter mAdapter;
    private ExpandableListView listView;
    /**
     * Set just before opening the editor: 1 for a device with no subdevices, 2 for a device with
     * subdevices, 3 for a subdevice. The editor picks its type list from this value.
     */
    private int mTypeSign;
    /**
     * Read from the station_type extra and passed on unchanged to the editor.
     */
    private int mTemplate;//判断模版id

    /**
     * Kept apart from mRequest so that starting the type request does not replace the handle of
     * the device-list request.
     */
    private RequestCall mTypeRequest;//设备类别请求句柄
    public SwipeRefreshLayout mSwipeRL;

    @Override
    public int getContentViewId() {
        return R.layout.activity_devicelist_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        // initView must come first, because the requests started by initData call back into
        // mAdapter, listView and mSwipeRL.
        initData();
    }

    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();

    }

    private void initData() {
        // A default of -1 marks a missing station id.
        mStationId = getIntent().getIntExtra("station_id", -1);
        mTemplate = getIntent().getExtras().getInt("station_type");

        // Without a station id, no request is made and the screen closes after a toast.
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            finish();
            return;
        }
        getDeviceTypeData();
        // The empty and error stub views both retry through getDeviceTypeData.
        setStubViewListener(mStubViewListener);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (ExpandableListView) findViewById(R.id.device_editlist_listview);
        listView.setGroupIndicator(null);
        deviceEditList = new ArrayList<>();
        mDeviceTypeList = new ArrayList<>();
        mAdapter = new EditDeviceAdapter(mContext, deviceEditList, mDeviceTypeList);
        listView.setAdapter(mAdapter);
        // The device list is still empty here, so this loop expands nothing. Groups are expanded
        // again after type data arrives and in onResume.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        mAdapter.setOnItemDeleteClickListener(new EditDeviceAdapter.onItemDeleteListener() {
            public void onDeleteClick(int position) {
                confirmDeleteDevice(position);
            }
        });
        mAdapter.setOnItemEditClickListener(new EditDeviceAdapter.onItemEditListener() {
            @Override
            public void onEditClick(int position) {
                // A device whose subdevices are null or empty is edited as kind 1. For example, a
                // device with 3 subdevices is kind 2.
                if (deviceEditList.get(position).subdevices == null
                        || deviceEditList.get(position).subdevices.size() == 0) {
                    mTypeSign = 1;//为直接无信息操作的设备
                } else {
                    mTypeSign = 2;//集中器设备
                }
                Intent intent = new Intent(mContext, EditDeviceInforActivity.class);
                intent.putExtra("deviceid", deviceEditList.get(position).deviceid);
                intent.putExtra("categoryid", deviceEditList.get(position).categoryid);
                intent.putExtra("name", deviceEditList.get(position).devicename);
                intent.putExtra("show", deviceEditList.get(position).show);
                intent.putExtra("typeSign", mTypeSign);
                intent.putExtra("station_type", mTemplate);
                // Started without a result. Returning from the editor triggers onRestart, which
                // reloads the list.
                startActivity(intent);

            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child row is always a subdevice. parentCategoryid carries the group's category
                // so the editor can find that collector's sub-type list.
                mTypeSign = 3;//集中器设备下属子设备
                Intent intent = new Intent(mContext, EditDeviceInforActivity.class);
                intent.putExtra("deviceid", deviceEditList.get(groupPosition).subdevices.get(childPosition).deviceid);
                intent.putExtra("categoryid", deviceEditList.get(groupPosition).subdevices.get(childPosition).categoryid);
                intent.putExtra("name", deviceEditList.get(groupPosition).subdevices.get(childPosition).devicename);
                intent.putExtra("show", deviceEditList.get(groupPosition).subdevices.get(childPosition).show);
                intent.putExtra("parentCategoryid", deviceEditList.get(groupPosition).categoryid);
                intent.putExtra("typeSign", mTypeSign);
                intent.putExtra("station_type", mTemplate);
                startActivity(intent);

                // Returning false leaves the click event unconsumed.
                return false;
            }
        });
    }

    /**
     * 初始化滑动界面
     */
    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.edit_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without the progress dialog. The spinner stops when the
                // type request ends, or when the device-list request fails or returns no devices.
                mRequest = SolarAPI.getDeviceListData(mStationId, mDeviceCallBack);
            }
        });
    }

    private void getDeviceTypeData() {
        // The dialog is shown only on this path. The device callback or the type callback's
        // onAfter dismisses it on every end path.
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getDeviceListData(mStationId, mDeviceCallBack);
    }

    /**
     * 删除设备
     */
    private void confirmDeleteDevice(final int position) {
        String message = String.format(mContext.getResources().getString(R.string.change_comfirm), getString(R.string.delete_device));
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(message))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The device id is read at the moment of confirmation. The list is not
                        // changed locally; mDeleteCallback reloads it on success.
                        SolarAPI.deleteDevice(deviceEditList.get(position).deviceid, mDeleteCallback);
                    }
                }).create().show();

    }

    /**
     * 查询设备列表回调
     */
    private final StringCallback mDeviceCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // No type request follows an error, so both indicators end here.
            showNetErrorView(mSwipeRL, R.id.device_editlist_network_error);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceTreeEdit root = GsonUtils.toBean(JsonDeviceTreeEdit.class, response);
            // When the response passes checkResponseState, a non-empty list replaces the old
            // contents and chains the type request. An empty list shows the empty view and ends
            // both indicators here.
            if (checkResponseState(mContext, root)) {
                if (root.data.privates != null && root.data.privates.size() > 0) {
                    deviceEditList.clear();
                    deviceEditList.addAll(root.data.privates);
                    mAdapter.notifyDataSetChanged();
                    mTypeRequest = SolarAPI.getDeviceType(mTypeCallback);//查询设备类型

                } else {
                    showEmptyView(mSwipeRL, R.id.device_editlist_empty);
                    dismissPDialog();
                    mSwipeRL.setRefreshing(false);
                }
            } else {
                // root is null-checked before its status is read. Only the INVALID_DATA status
                // shows the empty view; any other failure just ends the indicators.
                if (root != null && root.status == NetWorkResult.INVALID_DATA) {
                    showEmptyView(mSwipeRL, R.id.device_editlist_empty);
                }
                dismissPDialog();
                mSwipeRL.setRefreshing(false);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };
    /**
     * 查询设备类型
     */
    private final StringCallback mTypeCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // The indicators are cleared in onAfter, not here.
            showToastShort(R.string.network_error);
            showNetErrorView(mSwipeRL, R.id.device_editlist_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceType root = GsonUtils.toBean(JsonDeviceType.class, response);
            // Types are applied only on a passed check with a non-empty list. Otherwise the
            // previous types stay in place.
            if (checkResponseState(mContext, root) && root.data != null && root.data.size() > 0) {
                mDeviceTypeList.clear();
                mDeviceTypeList.addAll(root.data);
                mAdapter.notifyDataSetChanged();
                // Expanding needs the groups to exist, so it runs after notifyDataSetChanged. This
                // keeps every device's subdevices visible after a reload.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            // This is where the dialog and spinner end once the device list was non-empty, after
            // either a response or an error.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };
    /**
     * 删除设备回调
     */
    private final StringCallback mDeleteCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase root = GsonUtils.toBean(JsonBase.class, response);
            // Success reloads the list, showing both the dialog and the spinner. Failures are left
            // to checkResponseState.
            if (checkResponseState(mContext, root)) {
                showToastLong(R.string.delete_success);
                showPDialog(getString(R.string.getting_data));//刷新数据
                mSwipeRL.setRefreshing(true);
                mRequest = SolarAPI.getDeviceListData(mStationId, mDeviceCallBack);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * 展开所有分组
     */
    public void onResume() {
        super.onResume();
        // Re-expands every group each time the screen resumes.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when coming back from a stopped state, such as returning from the editor, so
        // saved edits appear.
        getDeviceTypeData();
    }

    /**
     * Both stub views retry the full load, including the progress dialog.
     */
    private final BaseNetLayoutActivity.StubViewListener mStubViewListener = new BaseNetLayoutActivity.StubViewListener() {
        @Override
        public void onEmptyView() {
            getDeviceTypeData();
        }

        @Override
        public void onNetErrorView() {
            getDeviceTypeData();
        }
    };


}
