/*
 * Lets the user pick a friend to share a station with. The station id and name arrive as intent
 * extras. The friend list is fetched from SolarAPI into mFriendsList, which ShareFriendsAdapter
 * displays, and tapping a friend opens a confirmation dialog that sends the share request.
 * onCreate must build the views before initData runs, because the list callback writes into the
 * adapter's list and stops the refresh spinner. mCallback handles every list load (first open,
 * pull-to-refresh and retries from the stub views), while mShareCallback only reports the outcome
 * of a share.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonFriendList;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 分享给某个朋友
 */
public class ShareFriendsActivity extends BaseNetLayoutActivity {

    private Context mContext;
    private SwipeRefreshLayout mSwipeRL;
    private ListView mListview;
    /**
     * Owned by this activity and handed by reference to the adapter, so it is only cleared and
     * refilled, never replaced.
     */
    private List<JsonFriendList.Friends> mFriendsList;
    private ShareFriendsAdapter mAdapter;
    /**
     * Set from the "station_id" extra; -1 means the extra was missing and the activity closes.
     */
    private int mStationId;
    private String mStationName;//分享的电站名称

    @Override
    public int getContentViewId() {
        return R.layout.activity_share_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = ShareFriendsActivity.this;

        initView();
        initData();

    }

    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();
    }


    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.share_friend_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // A refresh reuses mCallback, whose onAfter stops the spinner whether the request
                // failed or succeeded.
                mRequest = SolarAPI.getFriendsList(mCallback);
            }
        });
    }

    private void initListView() {
        mFriendsList = new ArrayList<>();
        mListview = (ListView) findViewById(R.id.share_friend_listview);
        mAdapter = new ShareFriendsAdapter(mContext, mFriendsList);
        mListview.setAdapter(mAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A friend with no stations cannot receive a share, since the request below needs
                // the id of the friend's first station.
                if (mFriendsList.get(position).station.size() < 1) {//朋友电站个数为0
                    showToastLong(R.string.share_toast);
                } else {
                    confirmShareStation(position);
                }
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled, titled with the friend's name and showing the
     * station name. Only OK sends the request, and position is final so the listener later reads
     * the same friend.
     */
    private void confirmShareStation(final int position) {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.share_with) + mFriendsList.get(position).name)
                .setMessage(mContext.getResources().getString(R.string.share_station) + mStationName)
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Element 0 of the friend's station list is passed along with mStationId;
                        // if the friend has several stations, only the first is used.
                        SolarAPI.stationShare(mFriendsList.get(position).station.get(0).id, mStationId, mShareCallback);
                    }
                })
                .create()
                .show();

    }

    private void initData() {
        // Example: opened without the extra, getIntExtra returns -1, so a toast is shown and the
        // activity finishes before any request is made.
        mStationId = getIntent().getIntExtra("station_id", -1);
        mStationName = getIntent().getStringExtra("station_name");
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            finish();
            return;
        }
        // Registered here, so a retry from a stub view calls initData again, which rereads the
        // extras and reloads the list.
        setStubViewListener(mStubViewListener);//设置“网络错误”或者“暂无数据”重连的回调

        showPDialog(getString(R.string.getting_data));//网络请求开始,显示加载动画
        mRequest = SolarAPI.getFriendsList(mCallback);

    }

    /**
     * Handles the result of a share request: an error or a successful response only produces a
     * toast, and no list reload follows.
     */
    private final StringCallback mShareCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                showToastLong(R.string.share_friend_success);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * Loads the friend list. On error the list area is replaced by the network error stub, whose
     * retry leads back to initData.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonFriendList friendlist = GsonUtils.toBean(JsonFriendList.class, response);
            if (checkResponseState(mContext, friendlist)) {
                // Clear followed by addAll keeps the same list object the adapter holds, so
                // notifyDataSetChanged redraws from the new data.
                mFriendsList.clear();
                mFriendsList.addAll(friendlist.data);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAfter(int id) {
            // Runs after both success and error, so the progress dialog from initData and the
            // pull-to-refresh spinner are cleared in either case.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };


    /**
     * Both the empty stub and the network-error stub retry through the whole initData path.
     */
    private final BaseNetLayoutActivity.StubViewListener mStubViewListener = new BaseNetLayoutActivity.StubViewListener() {
        @Override
        public void onEmptyView() {
            initData();
        }

        @Override
        public void onNetErrorView() {
            initData();
        }
    };
}
