/*
 * Shows a device's live readings as a list sorted by each entry's order field, with the software
 * version in a text view above it. The ids come from fragment arguments. initView sets up the
 * views and sends one load, and a swipe sends that same request again. Between onStart and onStop,
 * a runnable posted on the view polls the device. Loads through mCallback end the refresh spinner,
 * while polls use deviceRefresh's own callback, which queues the next poll only once a response or
 * error arrives. Both paths refill the shared mDataList that the adapter reads.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.realtime;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonDeviceRealtime;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

public class DeviceRealTimeFragment extends BaseNetLayoutFragment1 {

    /**
     * Poll delay in milliseconds as given to postDelayed; each poll starts 5000 ms after the
     * previous one answered, not on a fixed clock.
     */
    public static final int DEVICE_REFRESH = 5000;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_device_realtime;
    }
    private RealtimeAdapter mAdapter;
    private List<JsonDeviceRealtime.RealtimeData.Schemas> mDataList;
    private String mStationTypeEnum;
    private int mDeviceId;
    private int mStationId;
    private TextView mSoftVersion;
    private SwipeRefreshLayout mSwipeRL;
    @Override
    public void initView(Bundle savedInstanceState) {
        // The views are found and the adapter attached before initData sends its request, so the
        // callback finds mSoftVersion, mAdapter and mSwipeRL already set.
        initSwipeRefreshLayout();
        initListView();
        initData();
    }
    private void initSwipeRefreshLayout() {
        mSoftVersion = (TextView) mView.findViewById(R.id.software_data);
        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.device_realtime_swipeRefresh);
        if (mSwipeRL != null) {
            // 设置颜色方案
            mSwipeRL.setColorSchemeResources(R.color.theme_color);
            // A pull sends the same request as the first load through mCallback, whose onAfter
            // turns the spinner off.
            mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // 刷新事件
                    SolarAPI.getDeviceRealtimeData(mStationId, mDeviceId, mCallback);
                }
            });
        }
    }
    private void initListView() {
        // The adapter keeps this exact list object, so decodeData changes it in place instead of
        // replacing the field.
        this.mDataList = new ArrayList<>();
        ListView listView = (ListView) mView.findViewById(R.id.device_realtime_listview);
        this.mAdapter = new RealtimeAdapter(mContext, mDataList);
        listView.setAdapter(mAdapter);
    }
    @Override
    public void initData() {
        mStationTypeEnum = getArguments().getString("station_type_enum");
        // Missing arguments fall back to -1 for both ids, and that value is still sent in the
        // request.
        mDeviceId = getArguments().getInt("device_id", -1);
        mStationId = getArguments().getInt("station_id", -1);
        this.setStubViewListener(mStubViewListener);
        getRealtimeData();
    }

    private void getRealtimeData() {
        SolarAPI.getDeviceRealtimeData(mStationId, mDeviceId, mCallback);
    }

    /**
     * Both stub callbacks of the base class resend the initial load, so a retry from the empty or
     * network-error view acts like the first load.
     */
    private final BaseNetLayoutFragment1.StubViewListener mStubViewListener=new StubViewListener() {
        @Override
        public void onEmptyView() {
            getRealtimeData();
        }

        @Override
        public void onNetErrorView() {
            getRealtimeData();
        }
    };
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showNetErrorView(mView, mSwipeRL, R.id.device_realtime_net_error);
        }
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceRealtime data = GsonUtils.toBean(JsonDeviceRealtime.class, response);
            // A passing check with no data or no schemas shows the empty view. A failed check
            // shows it only for status INVALID_DATA; any other failure changes nothing here.
            if (checkResponseState(mContext, data)) {
                if (data.data != null && data.data.schemas != null) {
                    mSoftVersion.setText(data.data.version);
                    decodeData(data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView(mView, mSwipeRL, R.id.device_realtime_empty);
                }
            }else {
                if (data != null && data.status==NetWorkResult.INVALID_DATA) {
                    showEmptyView(mView, mSwipeRL, R.id.device_realtime_empty);
                }
            }
        }
    };

    private void decodeData(JsonDeviceRealtime data) {
        // Clear then addAll replaces the contents without swapping the list reference that
        // RealtimeAdapter holds.
        this.mDataList.clear();
        this.mDataList.addAll(data.data.schemas);
        // Sorts by ascending order. For orders 3 and 1 the comparator returns 2, so the entry with
        // 1 comes first. Collections.sort is stable, so equal orders keep the server's order.
        Collections.sort(this.mDataList, new Comparator<JsonDeviceRealtime.RealtimeData.Schemas>() {
            @Override
            public int compare(JsonDeviceRealtime.RealtimeData.Schemas lhs, JsonDeviceRealtime.RealtimeData.Schemas rhs) {
                return lhs.order - rhs.order;
            }
        });
    }
    private void deviceRefresh() {
        // The poll request does the same list update as mCallback but never touches the refresh
        // spinner. It reschedules itself from both onError and onResponse.
        SolarAPI.getDeviceRealtimeData(mStationId, mDeviceId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showNetErrorView(mView, mSwipeRL, R.id.device_realtime_net_error);
                scheduleRefresh();
            }
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
            @Override
            public void onResponse(String response, int id) {
                JsonDeviceRealtime data = GsonUtils.toBean(JsonDeviceRealtime.class, response);
                if (checkResponseState(mContext, data)) {
                    if (data.data != null && data.data.schemas != null) {
                        mSoftVersion.setText(data.data.version);
                        decodeData(data);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showEmptyView(mView, mSwipeRL, R.id.device_realtime_empty);
                    }
                }else {
                    if (data != null && data.status==NetWorkResult.INVALID_DATA) {
                        showEmptyView(mView, mSwipeRL, R.id.device_realtime_empty);
                    }
                }
                // Rescheduled after every response while started, whatever the response state.
                scheduleRefresh();
            }
        });
    }

    /**
     * True only between onStart and onStop; a response that arrives after onStop sees false and
     * queues nothing.
     */
    private boolean mPolling;

    private void scheduleRefresh() {
        // Removing first leaves at most one pending run, even if onStart posted one while a poll
        // was still in flight.
        mView.removeCallbacks(runnable);
        if (mPolling) {
            mView.postDelayed(runnable, DEVICE_REFRESH);
        }
    }

    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            deviceRefresh();
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        mPolling = true;
        // The first poll comes 5000 ms after start, not at once; the load from initData covers the
        // first display.
        mView.postDelayed(runnable, DEVICE_REFRESH);
    }
    @Override
    public void onStop() {
        super.onStop();
        mPolling = false;
        // Drops a pending run. A request already sent still completes, but its scheduleRefresh
        // finds mPolling false.
        mView.removeCallbacks(runnable);
    }
}
