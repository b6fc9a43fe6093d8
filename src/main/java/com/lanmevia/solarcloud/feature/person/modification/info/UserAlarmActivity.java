/*
 * Shows the user's alarms across all stations as a list that grows one page of PAGE_SIZE at a
 * time. onCreate wires a scroll listener that asks for the next page once the last row is visible
 * and fewer rows are held than the server's total, and a pull-to-refresh that restarts from page
 * 1. Every request goes through load, which the mLoading flag keeps to one at a time, and ends in
 * the shared mCallback. Its onResponse replaces or appends a page, and its onAfter clears the flag
 * and runs any refresh that arrived while a request was in flight.
 */
package com.lanmevia.solarcloud.feature.person.modification.info;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonAlertPageList;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 名称：UserAlarmActivity
 * 功能：用户全部电站的实时告警,分页加载,滑到底部加载下一页
 */
public class UserAlarmActivity extends BaseNetLayoutActivity {
    /**
     * Sent as the page size of every request; the server's total, not this value, decides when
     * paging stops.
     */
    private static final int PAGE_SIZE = 10;
    private Context mContext;
    private final List<JsonAlertPageList.AlertPage.AlertDetail> mAlertList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRL;
    private AlarmAdapter mAdapter;
    //已加载的页数和告警总数
    private int mPage = 0;
    /**
     * Overwritten by each successful reply, so paging stops once mAlertList reaches the latest
     * total the server reported.
     */
    private int mTotal = 0;
    /**
     * True from load until onAfter; while set, load returns at once, so the many onScroll calls at
     * the bottom start only one request.
     */
    private boolean mLoading = false;
    /**
     * Set when a pull-to-refresh comes during a request; onAfter then restarts at page 1 instead
     * of hiding the spinner.
     */
    private boolean mRefreshPending = false;

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // mPage is 0 only before the first page arrives or after a refresh reset, so a failure
            // then shows the error view; later failures keep the rows and only toast.
            if (mPage == 0) {
                showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
            } else {
                showToastShort(R.string.network_error);
            }
        }

        @Override
        public void onResponse(String s, int i) {
            JsonAlertPageList result = GsonUtils.toBean(JsonAlertPageList.class, s);
            if (checkResponseState(mContext, result)) {
                // A reply to page 1 replaces the list, so a refresh does not duplicate rows; mPage
                // counts pages received, so the next scroll asks for mPage + 1.
                if (mPage == 0) {
                    mAlertList.clear();
                }
                mPage++;
                mTotal = result.data.total;
                mAlertList.addAll(result.data.alertData);
                // Example: an empty first page leaves mAlertList empty and shows the empty view
                // instead of the list.
                if (mAlertList.isEmpty()) {
                    showEmptyView(mSwipeRL, R.id.friendlist_empty);
                } else {
                    showNormalView(mSwipeRL);
                }
                mAdapter.notifyDataSetChanged();
            } else if (result != null && result.status == NetWorkResult.INVALID_DATA) {
                // INVALID_DATA on the first page shows the empty view; on a later page it only
                // toasts and keeps the rows.
                if (mPage == 0) {
                    showEmptyView(mSwipeRL, R.id.friendlist_empty);
                } else {
                    showToastShort(R.string.not_data);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            mLoading = false;
            dismissPDialog();
            // A refresh queued during the request runs here, after mLoading is cleared, because
            // load would otherwise return at once; the early return keeps the spinner showing
            // until that refresh ends.
            if (mRefreshPending) {
                mRefreshPending = false;
                mPage = 0;
                load(1);
                return;
            }
            mSwipeRL.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initToolBar();
        mAdapter = new AlarmAdapter();
        ListView listView = (ListView) findViewById(R.id.alarm_listview);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Example: rows 5 to 9 visible of 10 with mTotal 23 gives 5 + 5 >= 10 and 10 < 23,
                // so page mPage + 1 = 2 is asked for; total > 0 skips an empty list.
                if (total > 0 && first + visible >= total && mAlertList.size() < mTotal) {
                    load(mPage + 1);
                }
            }
        });
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_alarm);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a request is only recorded, because load would ignore it;
                // onAfter runs it later.
                if (mLoading) {
                    mRefreshPending = true;
                    return;
                }
                // Resetting mPage makes onResponse clear the old rows when page 1 comes back.
                mPage = 0;
                load(1);
            }
        });
        showPDialog(getString(R.string.getting_data));
        load(1);
    }

    /**
     * Returns without a request while one is in flight; otherwise marks loading and stores the
     * returned request handle in mRequest.
     */
    private void load(int page) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mRequest = SolarAPI.getUserPageAlert(page, PAGE_SIZE, mCallback);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_user_alarm;
    }

    /**
     * Binds mAlertList to rows of item_user_alarm showing alarm name, device name and start time;
     * the item id is just the position.
     */
    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAlertList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when ListView gives no recycled view; ViewHolder caches
                // the three TextViews on each row.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_alarm, parent, false);
            }
            JsonAlertPageList.AlertPage.AlertDetail alert = mAlertList.get(position);
            ((TextView) ViewHolder.get(convertView, R.id.alarm_name)).setText(alert.alarmName);
            ((TextView) ViewHolder.get(convertView, R.id.alarm_device)).setText(alert.deviceName);
            ((TextView) ViewHolder.get(convertView, R.id.alarm_time)).setText(alert.startTime);
            return convertView;
        }
    }
}
