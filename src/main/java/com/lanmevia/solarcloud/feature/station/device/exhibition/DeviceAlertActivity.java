/*
 * Shows a paged list of alerts for one device, fetched ten at a time through
 * SolarAPI.getDevicePageAlert. Station id, device id and station type come from the launching
 * intent; a station type of "PE" selects systemType 3, while "Solar" or any other value leaves 1.
 * Page 1 is requested on start, on pull-to-refresh and from the empty and network-error stubs, and
 * its callback replaces the list. Scrolling to the end raises the shared page counter, and the
 * load-more callback appends the next page, rolling the counter back when nothing new arrives.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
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
 * 功能描述: 设备告警页面
 */

public class DeviceAlertActivity extends BaseNetLayoutActivity {

    private Context mContext;


// 电站类型 Solar：systemType = 1，PE：systemType = 3
    private int systemType = 1;

    private int mStationId;
    private int mDeviceId;//设备ID
    private int mTemplate;
    private String mStationTypeEnum;

    /**
     * Handed to the adapter when it is created; both callbacks change this same list in place and
     * then call notifyDataSetChanged.
     */
    private List<JsonAlertPageList.AlertPage.AlertDetail> mDataList;//告警详细列表
    private AlertListAdapter mAlertAdapter;

    private RefreshLayout mSwipeRL;
    /**
     * Last page asked for by load-more, starting at 1. Load-more raises it before asking, a failed
     * or empty load lowers it again but never below 1, and the end of any page-1 request resets
     * it. Example: after pages 2 and 3 load, index is 3; a refresh sets it back to 1, so the next
     * load-more asks for page 2 again.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        // initIntentExtraData has already called finish() for a missing station id; returning here
        // keeps any request from being sent with -1.
        if (mStationId == -1) return;
        initData();
    }


    public void initData() {
        // Both stub views retry by fetching page 1 again through the replacing callback.
        setStubViewListener(mStubViewListener);
        SolarAPI.getDevicePageAlert(mStationId, 1, 10, mDeviceId, systemType, mAlertCallback);
    }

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

    public void initView() {
        initIntentExtraData();
        initSwipeRefreshLayout();
        initListView();
    }

    private void initIntentExtraData() {
        mDeviceId = getIntent().getIntExtra("device_id", -1);
        mStationId = getIntent().getIntExtra("station_id", -1);
        mTemplate = getIntent().getIntExtra("station_type", -1);
        mStationTypeEnum = getIntent().getStringExtra("station_type_enum");
        if (-1 == mStationId) {
            showToastShort(R.string.plant_summary_parameters_error);
            finish();
        }

        // Putting the literal on the left lets a missing extra (null) fall through without
        // throwing, and it keeps the default systemType of 1.
        if("Solar".equals(mStationTypeEnum)){
            systemType = 1;
        }else if("PE".equals(mStationTypeEnum)){
            systemType = 3;
        }
    }


    // 初始化下拉刷新的布局
    private void initSwipeRefreshLayout() {
        mSwipeRL = (RefreshLayout) findViewById(R.id.alert_list_swipeRefresh);
        // 1.设置下拉刷新监听器
        // 2.设置加载更多监听器
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1; mAlertCallback then replaces the list and
                // resets index.
                SolarAPI.getDevicePageAlert(mStationId, 1, 10, mDeviceId, systemType, mAlertCallback);
            }
        });
        mSwipeRL.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Raised before the request so the server gets the next page number;
                // mAlertLoadBack lowers it again if that page brings nothing.
                index += 1;
                SolarAPI.getDevicePageAlert(mStationId, index, 10, mDeviceId, systemType, mAlertLoadBack);
            }
        });
    }

    private void initListView() {
        mDataList = new ArrayList<>();
        ListView mListView = (ListView) findViewById(R.id.alert_device_listview);
        mAlertAdapter = new AlertListAdapter(mContext, mDataList);
        mListView.setAdapter(mAlertAdapter);
    }

    private final StringCallback mAlertLoadBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            if (index > 1) index -= 1;
            // Only a load-more with no rows yet on screen switches to the network-error view;
            // otherwise the rows already shown stay and only the toast appears.
            if (mDataList.isEmpty()) showNetErrorView(mSwipeRL, R.id.alert_list_network_error);
        }

        @Override
        public void onResponse(String response, int i) {
            JsonAlertPageList jsonResult = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, jsonResult)) {
                // An empty extra page shows a toast and rolls the page number back. The rows already
                // loaded stay on screen.
                if (jsonResult.data.alertData == null || jsonResult.data.alertData.size() <= 0) {
                    if (index > 1) index -= 1;
                    showToastShort(R.string.not_more_data);
                } else {
                    showNormalView(mSwipeRL);
                    mDataList.addAll(jsonResult.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                }
            } else {
                // A rejected response also gives the page number back, and only the INVALID_DATA
                // status is told to the user as no more data. The null check guards against a null
                // bean.
                if (index > 1) index -= 1;
                if (jsonResult != null && jsonResult.status == NetWorkResult.INVALID_DATA)
                    showToastShort(R.string.not_more_data);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Clears the load-more indicator once the request has finished.
            mSwipeRL.setLoading(false);
        }
    };

    private final StringCallback mAlertCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showToastShort(R.string.network_error);
            showNetErrorView(mSwipeRL, R.id.alert_list_network_error);
        }

        @Override
        public void onResponse(String response, int i) {
            JsonAlertPageList jsonResult = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, jsonResult)) {
                if (jsonResult.data.alertData == null || jsonResult.data.alertData.size() <= 0) {
                    // Page 1 with no rows shows the empty stub, whose retry fetches page 1 again.
                    showEmptyView(mSwipeRL, R.id.alert_list_empty);
                } else {
                    showNormalView(mSwipeRL);
                    // The list is cleared only after new rows have arrived, so a failed refresh
                    // keeps the old rows on screen.
                    mDataList.clear();
                    mDataList.addAll(jsonResult.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                }
            } else {
                // Other rejected statuses leave whatever view is showing unchanged.
                if (jsonResult != null && jsonResult.status == NetWorkResult.INVALID_DATA)
                    showEmptyView(mSwipeRL, R.id.alert_list_empty);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mSwipeRL.setRefreshing(false);
            // Resetting here means that after a refresh, a stub retry or the first load, load-more
            // paging starts again at page 2.
            index = 1;
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_alert;
    }

}
