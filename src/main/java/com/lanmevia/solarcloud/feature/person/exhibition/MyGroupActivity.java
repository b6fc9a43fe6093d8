/*
 * Screen listing the user's station groups with edit, delete and add actions. initData shows a
 * progress dialog and calls SolarAPI.getUserGroup with mCallback, which refills mGroupList in
 * place and notifies MyGroupAdapter; the empty and network-error stubs retry through initData. Row
 * buttons open dialogs that call getGroupEdit or deleteStation, and the menu's add item picks a
 * type and a name before calling addGroup. Each successful change reloads the list. initView must
 * run before initData, since mCallback uses the list, adapter and swipe layout it creates.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonMyGroup;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的分组
 */
public class MyGroupActivity extends BaseNetLayoutActivity {

    private Context mContext;
    private MyGroupAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRL;
    /**
     * The same list object is given to MyGroupAdapter, so it is changed in place with clear and
     * addAll; replacing it would leave the adapter showing the old list.
     */
    private List<JsonMyGroup.Group> mGroupList;
    /**
     * System type sent with addGroup: 1 for the first option in the add dialog, 3 for the second;
     * it keeps its last value between additions.
     */
    private int type=1;

    /**
     * On a successful delete, shows a progress dialog and reloads; mCallback.onAfter later
     * dismisses that dialog.
     */
    private final StringCallback mDeleteCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // Only the JsonBase status is needed here, so the body is parsed as JsonBase.
            JsonBase jsonShare = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonShare)) {
                showToastLong(R.string.delete_success);
                showPDialog(getString(R.string.getting_data));
                mRequest = SolarAPI.getUserGroup(mCallback);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };
    private final StringCallback mEditCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonShare = GsonUtils.toBean(JsonBase.class, response);
            // Both renaming and adding a group use this callback. On success the server message is
            // shown and the list is reloaded.
            if (checkResponseState(mContext, jsonShare)) {
                showToastLong(jsonShare.message);
                // Unlike the delete path, no progress dialog is shown for this reload.
                mRequest = SolarAPI.getUserGroup(mCallback);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * 回调接口
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Pressing the error view calls initData through mStubViewListener, which retries the
            // load.
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
            dismissPDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonMyGroup data = GsonUtils.toBean(JsonMyGroup.class, response);
            if (checkResponseState(mContext, data)) {
                // An empty list shows the empty stub; otherwise the list contents are replaced and
                // the adapter notified.
                if (data != null && data.data.size() == 0) {
                    showEmptyView(mSwipeRL, R.id.friendlist_empty);
                } else {
                    showNormalView(mSwipeRL);
                    mGroupList.clear();
                    mGroupList.addAll(data.data);
                    //刷新界面
                    mAdapter.notifyDataSetChanged();
                }
            }
            //没有我的分组
            else if (data != null && data.status == NetWorkResult.INVALID_DATA) {
                showEmptyView(mSwipeRL, R.id.friendlist_empty);
            } else if (data != null && data.data != null && data.data.size() == 0) {
                // A failed state with an empty list also shows the empty stub; other failures
                // leave the current view as it is.
                showEmptyView(mSwipeRL, R.id.friendlist_empty);
            }
        }

        @Override
        public void onAfter(int id) {
            // Runs after a response or an error, so the progress dialog from initData or a delete
            // and the swipe spinner are cleared in both cases.
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
            super.onAfter(id);
        }
    };

    /**
     * Both stubs retry the same way, by running the full initial load again.
     */
    private final StubViewListener mStubViewListener = new StubViewListener() {
        //空界面点击后
        @Override
        public void onEmptyView() {
            initData();
        }

        //网络异常点击后
        @Override
        public void onNetErrorView() {
            initData();
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_mygroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initView, since the adapter is built with it.
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();
    }

    private void initData() {
        setStubViewListener(mStubViewListener);
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getUserGroup(mCallback);
    }

    private void initListView() {
        mGroupList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.group_listview);
        mAdapter = new MyGroupAdapter(mContext, mGroupList);
        mListView.setAdapter(mAdapter);
        //设置监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转至分组详情界面
                Intent intent = new Intent(mContext, MyGroupInfoActivity.class);
                // position indexes mGroupList directly; no header is added to this list view, and
                // the adapter's getItemId is the position too.
                intent.putExtra("station_id", mGroupList.get(position).base.stationId);
                startActivity(intent);

            }
        });
        // The adapter's refuse button starts editing and its agree button starts deletion.
        mAdapter.setOnItemRefuseClickListener(new MyGroupAdapter.onItemRefuseListener() {
            @Override
            public void onRefuseClick(int position) {
                editGroup(position);
            }
        });
        mAdapter.setOnItemAgreeClickListener(new MyGroupAdapter.onItemAgreeListener() {
            @Override
            public void onAgreeClick(int position) {
                confirmDeleteGroup(position);
            }
        });
    }

    private void editGroup(final int position) {
        // The group is captured when the dialog opens, so a reload while it is open does not
        // change which group is edited.
        final JsonMyGroup.Group group = mGroupList.get(position);
        final EditText et = new EditText(this);
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.edit_group))
                .setView(et)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed but not checked, so an empty name is still sent.
                        String string = et.getText().toString().trim();
                        // Takes systemType before stationId, the reverse of the deleteStation call
                        // below.
                        SolarAPI.getGroupEdit(group.base.systemType, group.base.stationId, string, mEditCallback);
                    }
                }).create().show();
    }

    private void confirmDeleteGroup(final int position) {
        final JsonMyGroup.Group group = mGroupList.get(position);
        // Fills the delete_group format with the delete_thisgroup text and the station name
        // between spaces; the result is rendered through ConvertUtil.textFromHtml.
        String sourceString = String.format(
                mContext.getResources().getString(R.string.delete_group),
                getString(R.string.delete_thisgroup) + " " + mGroupList.get(position).base.stationName + " ");
        // Not cancelable, so the dialog closes only through its buttons.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(sourceString))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SolarAPI.deleteStation(group.base.stationId, group.base.systemType, mDeleteCallback);
                    }
                }).create().show();
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_new_friend);
        //设置一个指示器颜色
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        // A pull reloads without a progress dialog; mCallback.onAfter stops the spinner.
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRequest = SolarAPI.getUserGroup(mCallback);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the add-friends menu; its add_friends item adds a group here.
        getMenuInflater().inflate(R.menu.menu_addfriends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        //添加分组
        if(item.getItemId() == R.id.add_friends) {
            confirmAddGroup();
            return  true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void confirmAddGroup() {
        // Index 0 of group_station gives type 1 and index 1 gives type 3, so picking the second
        // entry sends type 3; any other index leaves type unchanged before the name prompt.
        final String[] options = getResources().getStringArray(R.array.group_station);
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(which == 0)
                        {
                            type = 1;
                        }
                        else if(which == 1)
                        {
                            type = 3;
                        }
                        groupName();
                    }
                }).create().show();
    }

    /**
     * Asks for the new group's name, reusing the edit-group title, and sends addGroup with the
     * type chosen just before; the result goes to mEditCallback like a rename.
     */
    private void groupName() {

        final EditText et = new EditText(this);
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.edit_group))
                .setView(et)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String string = et.getText().toString().trim();
                        SolarAPI.addGroup(type,string, mEditCallback);
                    }

                }).create().show();
    }
}
