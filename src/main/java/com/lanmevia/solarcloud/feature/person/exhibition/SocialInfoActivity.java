/*
 * Shows a friend list in a one-group expandable list and lets the user delete a friend, add one by
 * the text typed into a dialog, and open the new-friends screen. Loading is a two-step chain: the
 * friend-list response refills mFriendsList, which the adapter shares, and then asks for pending
 * requests, whose result toggles an icon on the new-friends label. The progress dialog and the
 * pull-to-refresh spinner are cleared at whichever step ends the chain. A successful delete runs
 * the same chain again, and both stub views retry it through initData.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonFriendList;
import com.lanmevia.solarcloud.data.bean.JsonFriendRequest;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 社交信息
 *
 */
public class SocialInfoActivity extends BaseNetLayoutActivity
        implements View.OnClickListener {
    /**
     * Holds the activity itself; it is set in onCreate before any view setup because the adapter
     * and every dialog are built with it.
     */
    private Context mContext;
    private SwipeRefreshLayout mSwipeRL;

    private TextView mTextFriends;
    /**
     * This same list instance is handed to the adapter in initListView, so it must be changed in
     * place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<JsonFriendList.Friends> mFriendsList;
    /**
     * Group titles for the adapter; it gets one entry, so the expandable list has exactly one
     * group.
     */
    private List<String> mList;
    private ExpandableListView listView;
    private SocialInfoAdapter mAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_socialinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // initView must run before initData, because the fetch callbacks touch mSwipeRL, mAdapter
        // and mTextFriends, which are created there.
        initView();
        initData();
    }

    /**
     * initialize view.
     */
    private void initView() {
        initToolBar();
        initTextView();
        initListView();
        initSwipeRefreshLayout();
    }

    /**
     * initialize TextView
     */
    private void initTextView() {
        mTextFriends = (TextView) findViewById(R.id.new_friends);
        mTextFriends.setOnClickListener(this);
    }

    private void initListView() {
        mFriendsList = new ArrayList<>();
        mList = new ArrayList<>();
        // The single header; every friend is shown as a child under it.
        mList.add(getString(R.string.friend_list));

        listView = (ExpandableListView) findViewById(R.id.friends_listview);
        mAdapter = new SocialInfoAdapter(mContext, mFriendsList, mList);
        listView.setAdapter(mAdapter);

        // getGroupCount is mList.size(), here 1, so this opens the single header and friends are
        // visible without a tap.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        mAdapter.setOnItemDeleteClickListener(new SocialInfoAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i) {
                // i is the child position, which indexes mFriendsList directly because every group
                // shares that list.
                confirmDeleteFriend(i);
            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_new_friends);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs the same two-step fetch. The spinner is stopped in
                // mRequsetCallback.onAfter, or in mCallback when the chain ends early.
                mRequest = SolarAPI.getFriendsList(mCallback);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Set again on each call, including retries that come from the stub views themselves.
        setStubViewListener(mStubViewListener);

        // The dialog opened here is closed later in the chain, not in this method.
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getFriendsList(mCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_friends:
                gotoNewFriendsActivity();
                break;

            default:
                break;
        }
    }

    /**
     * 前往新朋友页面
     */
    private void gotoNewFriendsActivity() {
        Intent intent = new Intent(this, NewFriendsActivity.class);
        startActivity(intent);
    }

    /**
     * 确认删除好友
     */
    private void confirmDeleteFriend(final int itemId) {
        // The friend is captured now, so the id sent on confirm belongs to the name shown in the
        // message even if a refresh refills mFriendsList while the dialog is open.
        final JsonFriendList.Friends friend = mFriendsList.get(itemId);
        String text = String.format(mContext.getResources().getString(R.string.change_comfirm),
                getString(R.string.delete_thisfriend) + " " + mFriendsList.get(itemId).name + " ");

        // Not cancelable, so the dialog closes only through its buttons; Cancel has no listener
        // and just dismisses it.
        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(text))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SolarAPI.deleteFriend(friend.id, mDeleteCallback);
                    }
                }).create().show();
    }

    /**
     * 确认添加好友
     */
    private void confirmAddFriend() {
        final EditText et = new EditText(this);
        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.add_friend_tip))
                .setView(et)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed and sent as is; an empty entry is still sent.
                        SolarAPI.addFriend(et.getText().toString().trim(), mAddCallback);
                    }
                }).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_addfriends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            SocialInfoActivity.this.finish();
            return true;
        }

        if (id == R.id.add_friends) {
            confirmAddFriend();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** StringCallback of addFriend. */
    private final StringCallback mAddCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // A failed add only shows a toast; the list and dialog state are untouched.
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            // On success only the server's message is shown; the friend list is not fetched again
            // here, unlike after a delete.
            JsonBase base = GsonUtils.toBean(JsonBase.class, s);
            if (checkResponseState(mContext, base)) {
                showToastLong(base.message);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /** StringCallback of deleteFriend. */
    private final StringCallback mDeleteCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonBase base = GsonUtils.toBean(JsonBase.class, s);
            if (checkResponseState(mContext, base)) {
                showToastLong(R.string.delete_success);
                // Reopens the progress dialog and restarts the chain so the removed friend drops
                // out of the list; the chain closes the dialog when it ends.
                showPDialog(getString(R.string.getting_data));
                mRequest = SolarAPI.getFriendsList(mCallback);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /** StringCallback of GetFriendsList. */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // The request-list call never starts after this failure, so its onAfter will not
            // dismiss the dialog or stop the spinner. Both are done here instead.
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonFriendList response = GsonUtils.toBean(JsonFriendList.class, s);
            if (checkResponseState(mContext, response)) {
                // The list is refilled in place, and the adapter is notified right away.
                mFriendsList.clear();
                mFriendsList.addAll(response.data);
                mAdapter.notifyDataSetChanged();

                // The second step starts only after the friend list has been applied, so the
                // dialog stays up until pending requests are known.
                mRequest = SolarAPI.getRequestList(mRequsetCallback);
            } else {
                // A rejected response ends the chain here, so the dialog and spinner are cleared
                // now instead of in the next step.
                dismissPDialog();
                mSwipeRL.setRefreshing(false);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /** StringCallback of requestList. */
    private final StringCallback mRequsetCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // No cleanup here: onAfter follows and clears the dialog and spinner.
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonFriendRequest response = GsonUtils.toBean(JsonFriendRequest.class, s);
            if (checkResponseState(mContext, response)) {
                // The friend list was refilled and the adapter notified in mCallback; notifying
                // again here does no harm.
                mAdapter.notifyDataSetChanged();

                /* is or not present some requests.*/
                if (response.data != null && response.data.size() > 0) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.message);
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first or the icon would have no size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTextFriends.setCompoundDrawables(null, null, drawable, null);
                } else {
                    // A null or empty request list removes the icon.
                    mTextFriends.setCompoundDrawables(null, null, null, null);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs once the request finishes, whether it succeeded or failed, so this is where a
            // chain that reached this step releases the dialog and spinner.
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    /* StubViewListener */
    private final StubViewListener mStubViewListener = new StubViewListener() {
        @Override
        public void onEmptyView() {
            /* retry initData */
            initData();
        }

        @Override
        public void onNetErrorView() {
            /* retry initData */
            initData();
        }
    };
}
