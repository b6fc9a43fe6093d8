/*
 * Lists pending share requests in a pull-to-refresh list and lets the user accept or refuse each
 * one. initData or a swipe calls SolarAPI.getShareRequest. mCallback flattens the nested response,
 * in which each entry holds a list of sub stations, into mShareList, which ShareRequestAdapter
 * reads. The adapter's agree and refuse buttons call back here to send acceptedRequest or
 * refuseRequest. On success, acceptedCallback reloads the whole list through setRefresh, and the
 * reload is what removes a handled request from the screen.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonShareRequest;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 名称：ShareRequestActivity
 * 功能：共享请求
 */
public class ShareRequestActivity extends BaseNetLayoutActivity {
    private Context mContext;
    /**
     * Flat list of sub stations, each tagged with the id and name of the entry it came from.
     * mAdapter shares this same object, so it is refilled in place.
     */
    private List<JsonShareRequest.ShareRequest.SubStation> mShareList;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRL;
    private ShareRequestAdapter mAdapter;

    /**
     * Used for both accept and refuse. A network failure only shows a toast, and an accepted
     * response reloads the whole list rather than removing the row locally.
     */
    private final StringCallback acceptedCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonBase responseResult = GsonUtils.toBean(JsonBase.class, s);
            if (checkResponseState(mContext, responseResult)) {
                setRefresh();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

    };
    /**
     * Loads the request list. On failure the network-error stub replaces the list, and tapping it
     * retries through initData.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonShareRequest responseResult = GsonUtils.toBean(JsonShareRequest.class, s);
            if (checkResponseState(mContext, responseResult)) {
                // A response with no entries shows the empty stub and keeps the old rows. If
                // entries exist but all their sub lists are empty, the list is cleared without
                // showing the stub.
                if (responseResult != null && responseResult.data.size() == 0) {
                    showEmptyView(mSwipeRL, R.id.friendlist_empty);
                } else {
                    mShareList.clear();
                    // For example, entry A with 2 subs and entry B with 1 sub give 3 rows. The
                    // first two carry A's stationId and stationName as groupId and groupName, and
                    // the third carries B's. The adapter shows groupName, and the click handlers
                    // send groupId.
                    for (int num = 0; num < responseResult.data.size(); num++) {
                        int size = responseResult.data.get(num).sub.size();
                        for (int j = 0; j < size; j++) {
                            responseResult.data.get(num).sub.get(j).groupId =
                                    responseResult.data.get(num).stationId;
                            responseResult.data.get(num).sub.get(j).groupName =
                                    responseResult.data.get(num).stationName;
                            mShareList.add(responseResult.data.get(num).sub.get(j));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if (responseResult != null && responseResult.status == NetWorkResult.INVALID_DATA) {
                showEmptyView(mSwipeRL, R.id.friendlist_empty);

            } else if (responseResult != null && responseResult.data != null && responseResult.data.size() == 0) {
                showEmptyView(mSwipeRL, R.id.friendlist_empty);
            }
        }

        @Override
        public void onAfter(int id) {
            // Runs after every outcome, clearing both the dialog from initData and the spinner
            // from setRefresh or a swipe.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            //点击了暂无数据
            initData();
        }

        @Override
        public void onNetErrorView() {
            //点击了网络异常，重试
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set first, because initListView hands it to the adapter and the callbacks pass
        // it to checkResponseState.
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();
    }

    //设置ListView
    private void initListView() {
        mShareList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.request_listview);
        mAdapter = new ShareRequestAdapter(mContext, mShareList);
        mListView.setAdapter(mAdapter);

        // Accepting sends the sub station's stationId together with the groupId copied from its
        // parent entry in mCallback.
        mAdapter.setOnItemAgreeClickListener(new ShareRequestAdapter.onItemAgreeListener() {
            @Override
            public void onAgreeClick(int position) {
                //接受，需将此条共享数据移除
                SolarAPI.acceptedRequest(mShareList.get(position).stationId,
                        mShareList.get(position).groupId,
                        mShareList.get(position).groupId,
                        acceptedCallback);
            }
        });

        // Refusing sends the same stationId and groupId, and its outcome also goes through
        // acceptedCallback.
        mAdapter.setOnItemRefuseClickListener(new ShareRequestAdapter.onItemRefuseListener() {
            @Override
            public void onRefuseClick(int position) {
                //拒绝
                SolarAPI.refuseRequest(mShareList.get(position).stationId,
                        mShareList.get(position).groupId,
                        acceptedCallback);
            }
        });

        // Tapping a row does nothing, because requests are handled only by the agree and refuse
        // buttons inside it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_new_friend);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This request needs no intent data, only the callback, and the swipe shows its
                // own spinner.
                mRequest = SolarAPI.getShareRequest(mCallback);
            }
        });
    }

    private void initData() {
        // No extras are read, so this setup cannot end the screen early. The stub listener is set
        // before the request so the stub views can retry.
        setStubViewListener(mStubViewListener);

        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getShareRequest(mCallback);
    }

    public void setRefresh() {
        // The spinner is shown here because this reload follows an accept or refuse, not a swipe;
        // mCallback.onAfter hides it.
        mSwipeRL.setRefreshing(true);
        mRequest = SolarAPI.getShareRequest(mCallback);
    }

    @Override
    public int getContentViewId() {
        // Layout holding request_listview and swipeRefresh_new_friend, which initView looks up.
        return R.layout.activity_share_request;
    }
}
