/*
 * Binds each friend to a row that shows only the friend's name, reading from a list it shares with
 * ShareFriendsActivity. The activity refills that list, calls notifyDataSetChanged and handles row
 * clicks itself through the ListView.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonFriendList;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * 分享给朋友列表
 */
public class ShareFriendsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<JsonFriendList.Friends> mFriendsList;

    /**
     * Keeps the caller's list by reference rather than copying it, so the count and rows follow
     * whatever the activity puts into it.
     */
    public ShareFriendsAdapter(Context context, List<JsonFriendList.Friends> list) {
        this.mFriendsList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mFriendsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a reused view just gets its
        // name text replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_share_friends, parent, false);
        }

        TextView mFriendsName = ViewHolder.get(convertView, R.id.share_friend);
        mFriendsName.setText(mFriendsList.get(position).name);
        return convertView;
    }

}
