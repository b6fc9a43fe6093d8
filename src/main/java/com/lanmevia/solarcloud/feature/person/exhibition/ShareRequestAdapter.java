/*
 * Binds share requests to item_share_request rows that show the station, group and owner, each
 * with agree and refuse buttons. Each button click passes its row position to a listener that the
 * activity registers through the matching setter, and ShareRequestActivity sets both before
 * loading any data.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonShareRequest;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class ShareRequestAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The activity's own list, not a copy, so rows show its current contents once
     * notifyDataSetChanged is called.
     */
    private List<JsonShareRequest.ShareRequest.SubStation> mGroupList;
    private onItemAgreeListener mOnItemAgreeListener;
    private onItemRefuseListener mOnItemRefuseListener;

    public ShareRequestAdapter(Context context, List<JsonShareRequest.ShareRequest.SubStation> data) {
        mGroupList = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_share_request, parent, false);
        }

        TextView textview_name = ViewHolder.get(convertView, R.id.textview_title);
        TextView textview_owner = ViewHolder.get(convertView, R.id.textview_owner);
        TextView textview_group = ViewHolder.get(convertView, R.id.textview_group);
        textview_name.setText(mGroupList.get(item).stationName);
        // groupName holds the value ShareRequestActivity copied from the parent entry before
        // adding this row.
        textview_group.setText(convertView.getResources().getText(R.string.group_name)
                + ":" + mGroupList.get(item).groupName);
        textview_owner.setText(convertView.getResources().getText(R.string.owner)
                + ":" + mGroupList.get(item).userName);

        final LinearLayout textview_ok = ViewHolder.get(convertView, R.id.text_confirm);
        LinearLayout textview_deny = ViewHolder.get(convertView, R.id.text_refuse);

        // New listeners are attached on every bind, replacing those of a recycled view, so each
        // button reports the position its row currently shows.
        textview_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so a listener registered after this
                // row was bound still gets the click.
                mOnItemRefuseListener.onRefuseClick(item);
            }
        });
        textview_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemAgreeListener.onAgreeClick(item);
            }
        });
        return convertView;
    }

    public void setOnItemRefuseClickListener(onItemRefuseListener listener) {
        this.mOnItemRefuseListener = listener;
    }

    /**
     * Receives the adapter position of the row whose refuse button was tapped.
     */
    public interface onItemRefuseListener {
        void onRefuseClick(int position);
    }

    public void setOnItemAgreeClickListener(onItemAgreeListener listener) {
        this.mOnItemAgreeListener = listener;
    }

    /**
     * Receives the adapter position of the row whose agree button was tapped.
     */
    public interface onItemAgreeListener {
        void onAgreeClick(int position);
    }
}
