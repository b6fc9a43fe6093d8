/*
 * Shows a station's alarms in a paged list with pull-to-refresh and load-more. Fragment arguments
 * give the station ID and type, and the type sets systemType, which all four requests send. The
 * first load, a pull-to-refresh and the two placeholder callbacks of mStubViewListener ask for
 * page 1 with 10 rows through mAlertCallback, which replaces mDataList. Load-more asks for page
 * index through mAlertLoadBack, which appends to it. Both callbacks change the same list the
 * adapter reads and then call notifyDataSetChanged, and index is rolled back whenever a load-more
 * page brings nothing.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonAlertPageList;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 电站功能页面的报警Fragment
 */
public class AlertFragment extends BaseNetLayoutFragment1 implements View.OnClickListener {

    private static final String TAG = SummaryFragment.class.getSimpleName();
    private ImageView mImageAlert;
    private TextView mTextAlert;
    private int mStationId;//电站ID
    private int mTemplate;//电站类型
    private String mStationTypeEnum;//电站Enum类型
    private List<JsonAlertPageList.AlertPage.AlertDetail> mDataList;//listview数据列表
    private RefreshLayout mSwipeRL;// 下拉刷新布局
    private AlertListAdapter mAlertAdapter;
    /**
     * Page number of the last page requested by load-more. It starts at 1 and is reset to 1 after
     * every refresh. It goes back down by one when a load-more page fails or comes back empty, so
     * the next pull asks for that page again.
     */
    private int index = 1;
    /**
     * Set from station_type_enum in initIntentExtraData; any value other than Solar and PE leaves
     * it at 1.
     */
    private int systemType = 1;//1为光伏、3为充电桩

    /**
     * Both placeholder retries reload from page 1 with the refresh callback, so a successful retry
     * replaces the list and resets index.
     */
    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            SolarAPI.getStationPageAlert(mStationId, 1, 10, systemType, mAlertCallback);
        }

        @Override
        public void onNetErrorView() {
            SolarAPI.getStationPageAlert(mStationId, 1, 10, systemType, mAlertCallback);
        }
    };

    /**
     * 加载更多时的回调
     */
    private final StringCallback mAlertLoadBack = new StringCallback() {

        // The page never arrived, so index is stepped back. The error placeholder appears only
        // when no rows are on screen; otherwise the rows already loaded stay visible.
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            index--;

            if (mDataList.isEmpty()) showNetErrorView(mView, mSwipeRL, R.id.alert_list_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAlertPageList jsonAlertPageList = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, jsonAlertPageList)) {

                // An empty page means the end of the list, so index is stepped back and a toast
                // reports that there is no more data. Example: index is 3 after the pull and the
                // reply is empty, so index returns to 2.
                if (jsonAlertPageList.data.alertData != null && jsonAlertPageList.data.alertData.size() > 0) {

                    showNormalView(mSwipeRL);
                    // 添加到列表
                    mDataList.addAll(jsonAlertPageList.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                } else {
                    index--;
                    showToastShort(R.string.not_more_data);
                }
            } else if (jsonAlertPageList != null && jsonAlertPageList.status == NetWorkResult.INVALID_DATA) {
                index--;
                showToastShort(R.string.not_more_data);
            } else {
                index--;
            }
        }

        // Runs after both success and error and ends the load-more indicator.
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mSwipeRL.setLoading(false);
        }
    };

    /**
     * 刷新时的回调
     */
    private final StringCallback mAlertCallback = new StringCallback() {

        // A failed refresh always switches to the error placeholder, even when rows from an
        // earlier load exist.
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            showNetErrorView(mView, mSwipeRL, R.id.alert_list_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAlertPageList jsonAlertPageList = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, jsonAlertPageList)) {
                // A non-empty first page replaces all rows and makes image_alert, a view found in
                // the host activity, visible.
                if (jsonAlertPageList.data.alertData != null && jsonAlertPageList.data.alertData.size() > 0) {
                    showNormalView(mSwipeRL);
                    // 清空原有数据列表
                    mDataList.clear();
                    // 添加到列表
                    mDataList.addAll(jsonAlertPageList.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                    mImageAlert.setVisibility(View.VISIBLE);
                } else {
                    // An empty first page, like INVALID_DATA below, shows the empty placeholder;
                    // mDataList is not cleared on this path.
                    showEmptyView(mView, mSwipeRL, R.id.alert_list_empty);
                }
            } else if (jsonAlertPageList != null && jsonAlertPageList.status == NetWorkResult.INVALID_DATA) {
                showEmptyView(mView, mSwipeRL, R.id.alert_list_empty);
            }
        }

        // After every refresh reply or error, stops the spinner and puts index back to 1, so the
        // next load-more asks for page 2.
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mSwipeRL.setRefreshing(false);
            index = 1;
        }
    };

    /**
     * initListView creates mDataList and mAlertAdapter, which both callbacks use without null
     * checks, so it must have run before any reply arrives.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        initIntentExtraData();
        initSwipeRefreshLayout();
        initListView();
    }

    /**
     * 获取其他Fragment传来的数据
     */
    private void initIntentExtraData() {
        // 获取电站ID
        mStationId = getArguments().getInt("station_id", -1);
        mTemplate = getArguments().getInt("station_type");
        mStationTypeEnum = getArguments().getString("station_type_enum");
        // A missing station_id (default -1) finishes the host activity; the rest of this method
        // still runs in this call.
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            getActivity().finish();
        }

        // Solar maps to 1 and PE to 3; any other value keeps the default 1.
        if (mStationTypeEnum.equals("Solar")) {
            systemType = 1;
        } else if (mStationTypeEnum.equals("PE")) {
            systemType = 3;
        }
    }

    private void initSwipeRefreshLayout() {
        // image_alert and textview_alert are looked up in the host activity's layout, not in this
        // fragment's view.
        mImageAlert = (ImageView) getActivity().findViewById(R.id.image_alert);
        mTextAlert = (TextView) getActivity().findViewById(R.id.textview_alert);
        // 下拉刷新布局
        mSwipeRL = (RefreshLayout) mView.findViewById(R.id.alert_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SolarAPI.getStationPageAlert(mStationId, 1, 10, systemType, mAlertCallback);
            }
        });
        mSwipeRL.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // index is raised before the request so the callback can roll it back; the first
                // load-more after a refresh asks for page 2.
                index++;
                SolarAPI.getStationPageAlert(mStationId, index, 10, systemType, mAlertLoadBack);
            }
        });

    }

    private void initListView() {
        // 创建listview数据列表
        mDataList = new ArrayList<>();

        // 报警列表
        ListView alertListView = (ListView) mView.findViewById(R.id.alert_list_listview);
        mAlertAdapter = new AlertListAdapter(mContext, mDataList);
        alertListView.setAdapter(mAlertAdapter);
    }

    /**
     * Fetches page 1 through the refresh callback, so the first load behaves exactly like a
     * pull-to-refresh.
     */
    @Override
    public void initData() {
        // 设置页面状态监听
        setStubViewListener(mStubViewListener);

        // 初始加载报警列表
        SolarAPI.getStationPageAlert(mStationId, 1, 10, systemType, mAlertCallback);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_station_alert;
    }

    @Override
    public void onClick(View v) {
    }

}
