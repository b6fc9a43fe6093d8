/*
 * Adapts a list of group titles and a list of friends to an ExpandableListView, where every group
 * shows the same friends as children, indexed by child position alone. Both lists are the caller's
 * instances, so changes the caller makes appear after notifyDataSetChanged. The delete button in
 * each child row reports its child position through the listener set with
 * setOnItemDeleteClickListener.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonFriendList;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * 好友列表适配器
 */

public class SocialInfoAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<JsonFriendList.Friends> mFriendList;
    private List<String> mList;
    private onItemDeleteListener mOnItemDeleteListener;
    private LayoutInflater mInflater;

    public SocialInfoAdapter(Context context, List<JsonFriendList.Friends> mList, List<String> list) {
        this.mContext = context;
        // Kept by reference, not copied; the activity refills this same list.
        this.mFriendList = mList;
        this.mList = list;

        mInflater = LayoutInflater.from(mContext);
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when none is passed in, and its child views
        // are found through ViewHolder.get.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friends, parent, false);
        }

        TextView id_tv = ViewHolder.get(convertView, R.id.main_friend);
        Button deleteButton = ViewHolder.get(convertView, R.id.delete_friend);

        id_tv.setText(mFriendList.get(childPosition).name);

        // A new listener is set on every bind, so a recycled row reports the position it shows
        // now, not the one it was first built for.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set beforehand; the activity sets it right after building
                // this adapter.
                mOnItemDeleteListener.onDeleteClick(childPosition);
            }
        });

        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friendlist, parent, false);
        }

        TextView id_tv = ViewHolder.get(convertView, R.id.main_list_friend);
        id_tv.setText(mList.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored: every group's children come from the same friend list.
        return mFriendList.get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group reports the full friend count; with an empty list a group has no children.
        return mFriendList.size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }


    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }
}
