package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonFriendRequest;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 名称：NewFriendsActivity
 * 功能：好友请求,同意或拒绝后重新获取
 */
public class NewFriendsActivity extends BaseNetLayoutActivity {
    private Context mContext;
    private final List<JsonFriendRequest.FriendRq> mRequestList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRL;
    private RequestAdapter mAdapter;

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showNetErrorView(mSwipeRL, R.id.friendlist_network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            JsonFriendRequest result = GsonUtils.toBean(JsonFriendRequest.class, s);
            mRequestList.clear();
            if (checkResponseState(mContext, result) && result.data != null && result.data.size() > 0) {
                mRequestList.addAll(result.data);
                showNormalView(mSwipeRL);
            } else if (result != null && (result.status == NetWorkResult.OK || result.status == NetWorkResult.INVALID_DATA)) {
                showEmptyView(mSwipeRL, R.id.friendlist_empty);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAfter(int id) {
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    //同意和拒绝共用,成功后重新获取
    private final StringCallback mAnswerCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i) {
            if (checkResponseState(mContext, GsonUtils.toBean(JsonBase.class, s))) {
                mRequest = SolarAPI.getRequestList(mCallback);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initToolBar();
        mAdapter = new RequestAdapter();
        ((ListView) findViewById(R.id.request_listview)).setAdapter(mAdapter);
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_new_friend);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRequest = SolarAPI.getRequestList(mCallback);
            }
        });
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getRequestList(mCallback);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_new_friends;
    }

    private class RequestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRequestList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRequestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, parent, false);
            }
            final JsonFriendRequest.FriendRq request = mRequestList.get(position);
            TextView name = ViewHolder.get(convertView, R.id.main_friend);
            Button refuse = ViewHolder.get(convertView, R.id.refuse_add);
            Button agree = ViewHolder.get(convertView, R.id.agree_add);
            name.setText(request.name);
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolarAPI.refuseFriend(request.userId, mAnswerCallback);
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolarAPI.agreeFriend(request.userId, mAnswerCallback);
                }
            });
            return convertView;
        }
    }
}
