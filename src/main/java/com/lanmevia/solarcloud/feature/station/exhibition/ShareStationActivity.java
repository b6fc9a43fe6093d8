/*
 * Lists the shares of one station and lets the owner cancel them or start a new share. The station
 * id and name come from intent extras, and getShareData fetches the share list. mShareCallBack
 * splits the response into the full row list (accepted entries first, then processing ones) and a
 * separate accepted list, which ShareStationAdapter uses to label each row. A cancel tap in a row
 * comes back through onAgreeClick to a confirmation dialog; its OK sends the cancel request and
 * reloads the list on success. The menu's share item opens ShareFriendsActivity with the same
 * extras.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonShareStationList;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 共享电站列表
 */
public class ShareStationActivity extends BaseNetLayoutActivity {

    private Context mContext;
    private ListView mListview;
    /**
     * Rows shown by the adapter: accepted shares followed by pending ones. The adapter relies on
     * this order.
     */
    private List<JsonShareStationList.Share.Accept> mShareList;
    /**
     * Holds only the accepted shares; its size marks where the pending rows start in mShareList.
     */
    private List<JsonShareStationList.Share.Accept> mShareAcceptList;
    private ShareStationAdapter mAdapter;
    public SwipeRefreshLayout mSwipeRL;
    private int mStationId;
    private String mStationName;

    @Override
    public int getContentViewId() {
        return R.layout.activity_sharelist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = ShareStationActivity.this;

        initView();
        initData();
    }


    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();
    }

    private void initListView() {
        mListview = (ListView) findViewById(R.id.share_station_listview);
        mShareList = new ArrayList<>();
        mShareAcceptList = new ArrayList<>();
        // Both lists are passed by reference, so they must be refilled in place rather than
        // replaced.
        mAdapter = new ShareStationAdapter(mContext, mShareList,mShareAcceptList);
        mListview.setAdapter(mAdapter);

        mAdapter.setOnItemAgreeClickListener(new ShareStationAdapter.onItemAgreeListener() {
            @Override
            public void onAgreeClick(int position) {
                // position indexes mShareList, the same list the adapter draws from, so the dialog
                // names the clicked row.
                confirmCancelFriend(position);
            }
        });
    }

    private void initData() {
        mStationId = getIntent().getIntExtra("station_id", -1);
        mStationName = getIntent().getStringExtra("station_name");
        // A missing "station_id" extra gives -1, so the activity shows an error and closes without
        // requesting anything.
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            finish();
            return;
        }

        getShareData();
        // The stub retries call getShareData only, so the extras are read just once.
        setStubViewListener(mStubViewListener);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.share_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // Calls the API directly, so no progress dialog appears, only the pull-to-refresh
                // spinner; mShareCallBack.onAfter stops that spinner.
                mRequest = SolarAPI.getShareStationList(mStationId,mShareCallBack);
            }
        });
    }

    private void confirmCancelFriend(final int position) {
     //确定取消此好友的共享(取消分享你给某某的电站 吗?)
        String targetName = getString(R.string.share_cancel_to) + " " + mShareList.get(position).name + " ";
        // The change_comfirm string is used as a format pattern, with targetName filling its
        // placeholder. The result is passed through ConvertUtil.textFromHtml before it is shown.
        String message = String.format(mContext.getResources().getString(R.string.change_comfirm), targetName);
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(message))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected share's id and the station id identify what to cancel, and
                        // mCancelCallBack handles the result.
                        mRequest = SolarAPI.cancelShare(mShareList.get(position).id, mStationId, mCancelCallBack);
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.share) {
            // Passes on the same "station_id" and "station_name" keys that
            // ShareFriendsActivity.initData reads.
            Intent intent1 = new Intent(this, ShareFriendsActivity.class);
            intent1.putExtra("station_id", mStationId);
            intent1.putExtra("station_name", mStationName);
            startActivity(intent1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the result of a cancel request. Only a response that passes checkResponseState
     * triggers the success toast and a fresh load, so the cancelled row disappears once the new
     * list arrives.
     */
    private final StringCallback mCancelCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                showToastLong(R.string.cancel_success);
                showPDialog(getString(R.string.getting_data));//网络请求开始,显示加载动画
                getShareData();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private final StringCallback mShareCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showNetErrorView(mSwipeRL, R.id.device_editlist_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonShareStationList shareList = GsonUtils.toBean(JsonShareStationList.class, response);
            if (checkResponseState(mContext, shareList)) {
                // Both lists are cleared and refilled in place. Example: 2 accepted and 3
                // processing entries give mShareAcceptList a size of 2 and mShareList a size of 5,
                // with the accepted entries at positions 0 and 1.
                mShareList.clear();
                mShareAcceptList.clear();
                mShareAcceptList.addAll(shareList.data.accepted);
                mShareList.addAll(shareList.data.accepted);
                mShareList.addAll(shareList.data.processing);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after success or error, closing the progress dialog and the refresh spinner in
            // either case.
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };


    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            getShareData();
        }

        @Override
        public void onNetErrorView() {
            getShareData();
        }
    };

    /**
     * Shows the progress dialog and requests the list for mStationId, keeping the request in the
     * inherited mRequest.
     */
    private void getShareData() {
        showPDialog(getString(R.string.getting_data));//网络请求开始,显示加载动画
        mRequest = SolarAPI.getShareStationList(mStationId, mShareCallBack);
    }
}
