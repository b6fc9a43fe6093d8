/*
 * Shows one device's alarms in a device detail tab, ten per page, with pull-to-refresh for page 1
 * and load-more at the list bottom. Two callbacks share mDataList: mAlertCallback handles every
 * page-1 request (first load, refresh, retry from the empty or error view) and replaces the list,
 * while mAlertLoadBack appends later pages. The index field holds the last page asked for: onLoad
 * raises it before requesting, mAlertLoadBack lowers it again when that page brings nothing, and
 * mAlertCallback's onAfter sets it back to 1.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.realtime;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonAlertPageList;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.exhibition.AlertListAdapter;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 设备详情的报警 Tab:该设备的实时报警,每页 10 条,下拉刷新、上拉加载更多(同 DeviceAlertActivity)
 */
public class DeviceAlertFragment extends BaseNetLayoutFragment1 {

    // 电站类型 Solar：systemType = 1，PE：systemType = 3
    private int systemType = 1;
    /**
     * Read from the "station_id" argument; -1 means the argument was missing.
     */
    private int mStationId;
    private int mDeviceId;//设备ID

    private List<JsonAlertPageList.AlertPage.AlertDetail> mDataList;//告警详细列表
    private AlertListAdapter mAlertAdapter;
    private RefreshLayout mSwipeRL;
    /**
     * Last page number requested; 1 after any page-1 reply, so load-more asks for 2 next.
     */
    private int index = 1;

    /**
     * Both stub views retry with a page-1 request through mAlertCallback, the same as a refresh.
     */
    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            SolarAPI.getDevicePageAlert(mStationId, 1, 10, mDeviceId, systemType, mAlertCallback);
        }

        @Override
        public void onNetErrorView() {
            SolarAPI.getDevicePageAlert(mStationId, 1, 10, mDeviceId, systemType, mAlertCallback);
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        mStationId = getArguments().getInt("station_id", -1);
        mDeviceId = getArguments().getInt("device_id", -1);
        String stationTypeEnum = getArguments().getString("station_type_enum");
        // A missing station id shows a toast and finishes the host activity.
        if (-1 == mStationId) {
            showToastShort(R.string.plant_summary_parameters_error);
            getActivity().finish();
        }
        // Any other or missing station type keeps systemType at 1.
        if ("PE".equals(stationTypeEnum)) {
            systemType = 3;
        }

        mSwipeRL = (RefreshLayout) mView.findViewById(R.id.alert_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SolarAPI.getDevicePageAlert(mStationId, 1, 10, mDeviceId, systemType, mAlertCallback);
            }
        });
        // RefreshLayout calls onLoad after adding its footer; mAlertLoadBack's onAfter removes it
        // again with setLoading(false).
        mSwipeRL.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: after pages 1 and 2 index is 2, so this asks for 3; if page 3 is empty
                // or fails, the callback puts index back to 2 so the next scroll asks for 3 again.
                index += 1;
                SolarAPI.getDevicePageAlert(mStationId, index, 10, mDeviceId, systemType, mAlertLoadBack);
            }
        });

        mDataList = new ArrayList<>();
        ListView listView = (ListView) mView.findViewById(R.id.alert_device_listview);
        // The adapter gets this same list object, so the callbacks' changes to mDataList show
        // after notifyDataSetChanged.
        mAlertAdapter = new AlertListAdapter(mContext, mDataList);
        listView.setAdapter(mAlertAdapter);
    }

    @Override
    protected void initData() {
        // The listener is set before the first request so an empty or error view shown for it can
        // retry.
        setStubViewListener(mStubViewListener);
        SolarAPI.getDevicePageAlert(mStationId, 1, 10, mDeviceId, systemType, mAlertCallback);
    }

    private final StringCallback mAlertLoadBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Undoes onLoad's increment so the failed page is asked for again; the error view
            // appears only when there are no rows to keep.
            index -= 1;
            showToastShort(R.string.network_error);
            if (mDataList.isEmpty()) {
                showNetErrorView(mView, mSwipeRL, R.id.alert_list_network_error);
            }
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAlertPageList jsonResult = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, jsonResult)) {
                // An empty page means no more data: the increment is undone and the rows kept.
                if (jsonResult.data.alertData == null || jsonResult.data.alertData.size() <= 0) {
                    index -= 1;
                    showToastShort(R.string.not_more_data);
                } else {
                    showNormalView(mSwipeRL);
                    mDataList.addAll(jsonResult.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                }
            } else if (jsonResult != null && jsonResult.status == NetWorkResult.INVALID_DATA) {
                index -= 1;
                showToastShort(R.string.not_more_data);
            } else {
                // Any other rejected reply also undoes the increment so that page is retried.
                index -= 1;
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Removes the footer added before onLoad and clears RefreshLayout's loading state,
            // which lets the next load start.
            mSwipeRL.setLoading(false);
        }
    };

    private final StringCallback mAlertCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            // Page-1 failures switch to the error view whether or not rows are on screen.
            showNetErrorView(mView, mSwipeRL, R.id.alert_list_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAlertPageList jsonResult = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, jsonResult)) {
                if (jsonResult.data.alertData == null || jsonResult.data.alertData.size() <= 0) {
                    showEmptyView(mView, mSwipeRL, R.id.alert_list_empty);
                } else {
                    showNormalView(mSwipeRL);
                    // Clearing first makes refresh replace the rows rather than append them.
                    mDataList.clear();
                    mDataList.addAll(jsonResult.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                }
            } else if (jsonResult != null && jsonResult.status == NetWorkResult.INVALID_DATA) {
                showEmptyView(mView, mSwipeRL, R.id.alert_list_empty);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mSwipeRL.setRefreshing(false);
            // Any page-1 request, whether it succeeded or not, resets paging so the next load-more
            // asks for page 2.
            index = 1;
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_alert;
    }
}
