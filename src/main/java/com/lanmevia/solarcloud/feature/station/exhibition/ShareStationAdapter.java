/*
 * Shows one row per share, with the station name, the user it is shared to and the share's state.
 * Taps on a row's cancel button go to a listener set by ShareStationActivity. The state is derived
 * from position alone: rows below the accepted list's size count as accepted and the rest as
 * waiting. This holds only while the row list starts with exactly the accepted entries.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonShareStationList;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * 分享电站列表
 */
public class ShareStationAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<JsonShareStationList.Share.Accept> mShareList;
    private List<JsonShareStationList.Share.Accept> mAccList;
    /**
     * Size of the accepted list, recomputed on every getView call.
     */
    private int num;

    public ShareStationAdapter(Context context, List<JsonShareStationList.Share.Accept> list, List<JsonShareStationList.Share.Accept> acclist) {
        mContext = context;
        mShareList = list;
        mAccList = acclist;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object getItem(int position) {
        return mShareList.get(position);
    }

    @Override
    public int getCount() {
        return mShareList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_share, parent, false);
        }
        TextView mShareName = ViewHolder.get(convertView, R.id.share_station_name);
        TextView mOwnerName = ViewHolder.get(convertView, R.id.share_ownerName);
        TextView mState = ViewHolder.get(convertView, R.id.share_state);
        TextView mCancelShare = ViewHolder.get(convertView, R.id.share_cancel);

        mShareName.setText(mShareList.get(position).name);
        mOwnerName.setText(mContext.getResources().getText(R.string.share_to) + mShareList.get(position).ownerName);
        // Example: with 2 accepted of 5 rows, positions 0 and 1 give 1 and 2, which are not above
        // 2, so they show accepted. Positions 2 to 4 give 3 to 5 and show waiting.
        num = mAccList.size();
        if (position + 1 > num) {
            mState.setText(mContext.getResources().getText(R.string.share_wait));//待接受
        } else {
            mState.setText(mContext.getResources().getText(R.string.share_success));//已接受
        }
        // A new listener is set at each bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        mCancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemAgreeListener.onAgreeClick(position);
            }
        });
        return convertView;
    }

    public void  setOnItemAgreeClickListener(onItemAgreeListener onItemAgreeListener) {
        this.mOnItemAgreeListener = onItemAgreeListener;
    }

    private onItemAgreeListener mOnItemAgreeListener;

    /**
     * Callback for the cancel button; position indexes the row list passed to the constructor.
     */
    public interface onItemAgreeListener {
        void onAgreeClick(int position);
    }
}
