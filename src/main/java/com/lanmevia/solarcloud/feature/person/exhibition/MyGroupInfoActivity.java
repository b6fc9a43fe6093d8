/*
 * Shows the stations of one group, whose id comes from the station_id intent extra, in a
 * pull-to-refresh list and lets the user act on each row. onCreate builds the views, then initData
 * reads the id and requests the list through SolarAPI.getGroupInfor. mCallback refills mInfoList,
 * the list MyGroupInfoAdapter also reads, or swaps in an empty or network-error view. Tapping a
 * row whose isSelf is false asks to cancel the share; tapping any other row offers to edit the
 * station, edit its devices or delete it. Cancel and delete both report to mDeleteCallback, which
 * reloads the list through setRefresh on success.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonGroupInfo;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.edit.EditDeviceActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditStationActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditStationUpsActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 名称：MyGroupInfoActivity
 * 功能：电站设置详细操作；删除、修改、取消共享
 */
public class MyGroupInfoActivity extends BaseNetLayoutActivity {
    private Context mContext;
    /**
     * Handed to mAdapter in initListView, and the adapter keeps this same object. Callbacks must
     * therefore clear and refill it in place, then call notifyDataSetChanged, rather than assign a
     * new list.
     */
    private List<JsonGroupInfo.GroupInfo> mInfoList;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRL;
    private MyGroupInfoAdapter mAdapter;
    /**
     * Group id read from the station_id extra in initData, where -1 means the extra is missing and
     * closes the screen. Every list reload and cancelCollect reuse it.
     */
    private int superId;

    /**
     * Shared by cancelCollect and DeleteStation. A network failure only shows a toast. An accepted
     * response shows the cancel_success toast in both cases and reloads the list with the spinner
     * showing.
     */
    private final StringCallback mDeleteCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonBase responseResult = GsonUtils.toBean(JsonBase.class, s);
            if (checkResponseState(mContext, responseResult)) {
                showToastLong(R.string.cancel_success);
                setRefresh();
            }
        }

        @Override
        public void onAfter(int id) {
            // There is nothing to hide here, because the spinner that setRefresh turns on is
            // cleared by mCallback.onAfter when the reload finishes.
            super.onAfter(id);
        }

    };
    /**
     * Handles the group-list request from initData, setRefresh and pull-to-refresh. On failure the
     * network-error stub replaces the list, and tapping it retries through mStubViewListener.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonGroupInfo responseResult = GsonUtils.toBean(JsonGroupInfo.class, s);
            if (checkResponseState(mContext, responseResult)) {
                // An accepted response with zero rows shows the empty stub and leaves mInfoList as
                // it was. Otherwise the contents are replaced wholesale: 3 old rows and a response
                // of 2 leave 2 rows.
                if (responseResult != null && responseResult.data.size() == 0) {
                    showEmptyView(mSwipeRL, R.id.friendlist_empty);
                } else {
                    mInfoList.clear();
                    mInfoList.addAll(responseResult.data);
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
            // Runs after both success and error, so every outcome clears both the progress dialog
            // opened by initData and the spinner turned on by setRefresh or a swipe.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    /**
     * Either stub tap reruns initData, which rereads the intent and shows the progress dialog
     * again.
     */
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

        // Must be set before initView, because initListView passes it to the adapter and the
        // callbacks pass it to checkResponseState.
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_new_friend);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reuses the id already read in initData. The layout shows its own
                // spinner, so no progress dialog is opened here.
                mRequest = SolarAPI.getGroupInfor(superId, mCallback);
            }
        });
    }

    private void initData() {

        Intent intent = getIntent();
        // A missing extra gives -1, which ends the activity with a toast before any request is
        // sent.
        superId = intent.getIntExtra("station_id", -1);
        if (superId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            finish();
            return;
        }

        // Registered before the request so the empty and error stubs can retry. A retry calls
        // initData again and registers the same listener again.
        setStubViewListener(mStubViewListener);

        showPDialog(getString(R.string.getting_data));
        // The handle is stored in mRequest, which is inherited from the base activity; the reply
        // arrives in mCallback.
        mRequest = SolarAPI.getGroupInfor(superId, mCallback);
    }

    /**
     * Public reload run after a successful cancel or delete. The spinner is turned on here because
     * no swipe started this reload, and mCallback.onAfter turns it off.
     */
    public void setRefresh() {
        mSwipeRL.setRefreshing(true);
        mRequest = SolarAPI.getGroupInfor(superId, mCallback);
    }

    //设置ListView
    private void initListView() {
        mInfoList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.request_listview);
        mAdapter = new MyGroupInfoAdapter(mContext, mInfoList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose isSelf is false can only have its share cancelled. A row whose
                // isSelf is true opens the edit menu instead.
                if (!mInfoList.get(position).isSelf) {
                    //非本人电站，取消关注
                    cancelCollect(position);
                } else {
                    //本人电站操作，修改电站/设备信息
                    editStation(position);
                }
            }
        });
    }

    //修改电站信息
    private void editStation(final int position) {
        // Choices come from the group_station_edit array: index 0 edits the station, 1 its devices
        // and 2 deletes it, so reordering that array changes which action runs. Index 0 starts
        // selected, and picking any item closes the dialog before acting.
        String[] items = getResources().getStringArray(R.array.group_station_edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    EditStationInfor(position);
                } else if (which == 1) {
                    EditDeviceInfor(position);
                } else if (which == 2) {
                    //删除
                    DeleteStation(position);
                }
            }
        });
        builder.create().show();
    }

    //删除电站
    private void DeleteStation(final int position) {
        final JsonGroupInfo.GroupInfo info = mInfoList.get(position);
        // The delete_station text fills the placeholder of the change_comfirm format, and the
        // result is shown as HTML through ConvertUtil.textFromHtml.
        String msg = String.format(
                mContext.getResources().getString(R.string.change_comfirm),
                getString(R.string.delete_station));
        // With setCancelable(false), the dialog closes only through Cancel, which does nothing, or
        // OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            // The station id and system type come from the row taken when the
                            // dialog opened. On success mDeleteCallback reloads the whole list.
                            public void onClick(DialogInterface dialog, int id) {
                                //发出删除请求，当server返回后，重新获取全部电站列表
                                SolarAPI.deleteStation(info.stationId,
                                        info.systemType,
                                        mDeleteCallback);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //修改设备信息
    private void EditDeviceInfor(int position) {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        // The device editor gets the station id as station_id and the system type as station_type.
        // It is started without asking for a result.
        intent.putExtra("station_id", mInfoList.get(position).stationId);
        intent.putExtra("station_type", mInfoList.get(position).systemType);
        startActivity(intent);
    }

    //修改电站信息
    private void EditStationInfor(int position) {
        Intent intent;
        // systemType 3 opens EditStationUpsActivity, while 1 and every other value open
        // EditStationActivity. This matches the adapter, which gives type 3 its own icon.
        if (mInfoList.get(position).systemType == 1) {
            intent = new Intent(this, EditStationActivity.class);
        } else if (mInfoList.get(position).systemType == 3) {
            intent = new Intent(this, EditStationUpsActivity.class);
        } else {
            //其他类型电站
            intent = new Intent(this, EditStationActivity.class);
        }

        intent.putExtra("station_id", mInfoList.get(position).stationId);
        intent.putExtra("station_share", mInfoList.get(position).isSelf);
        // Along with the id, isSelf is passed as station_share, and the editor is started for a
        // result with request code 0x36a.
        startActivityForResult(intent, 0x36a);
    }

    //是否需要取消收藏
    private void cancelCollect(final int position) {
        // The row is captured now, so OK sends the id and type of the station named in the dialog
        // even if the list is refilled while the dialog is open.
        final JsonGroupInfo.GroupInfo info = mInfoList.get(position);
        // The station name is padded with a space on each side: for a station named A, the
        // placeholder gets the cancel_share text followed by " A ".
        String msg = String.format(
                mContext.getResources().getString(R.string.change_comfirm),
                getString(R.string.cancel_share) + " "
                        + mInfoList.get(position).stationName + " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            // Unlike delete, which sends only station id and type, cancelling a
                            // share also sends superId, the group being viewed.
                            public void onClick(DialogInterface dialog, int id) {
                                //发出取消收藏请求，当server返回后，重新获取全部电站列表
                                SolarAPI.cancelGroupCollect(info.stationId,
                                        info.systemType, superId,
                                        mDeleteCallback);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getContentViewId() {
        // Layout given to the base activity. It holds request_listview and
        // swipeRefresh_new_friend, which initView looks up.
        return R.layout.activity_groupinfo;
    }
}
