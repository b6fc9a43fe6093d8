/*
 * Binds the group's stations to item_group_info rows, each showing the station name, its owner and
 * an icon chosen by system type. It reads the same List object that MyGroupInfoActivity fills, so
 * changes appear only after that activity calls notifyDataSetChanged.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonGroupInfo;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class MyGroupInfoAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Not copied: the adapter reads the caller's list directly, so its count and rows follow the
     * list's current contents.
     */
    private List<JsonGroupInfo.GroupInfo> mInforList;

    public MyGroupInfoAdapter(Context context, List<JsonGroupInfo.GroupInfo> data) {
        mInforList = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mInforList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInforList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not stay with a station when the list is
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation, but their child views are still looked up through
        // ViewHolder.get on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_info, parent, false);
        }

        TextView textview_name = ViewHolder.get(convertView, R.id.group_station_name);
        TextView textview_owner = ViewHolder.get(convertView, R.id.group_station_owner);
        ImageView imageview_icon = ViewHolder.get(convertView, R.id.imageView);

        textview_name.setText(mInforList.get(position).stationName);
        textview_owner.setText(convertView.getResources().getText(R.string.station_owner)
                + ":" + mInforList.get(position).ownerName);
        // systemType 3 gets the UPS icon and every other type gets the default icon. An icon is
        // set in every branch, so a recycled row never keeps the previous row's image.
        if (mInforList.get(position).systemType == 3) {
            imageview_icon.setImageDrawable(convertView.getResources().getDrawable(
                    R.drawable.ups_station));
        } else if (mInforList.get(position).systemType == 1) {
            imageview_icon.setImageDrawable(convertView.getResources().getDrawable(
                    R.drawable.station_default));
        } else {
            imageview_icon.setImageDrawable(convertView.getResources().getDrawable(
                    R.drawable.station_default));
        }

        // Bounds are set by hand because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        Drawable modifyDraw = mContext.getResources().getDrawable(R.drawable.ico_stationlist);
        modifyDraw.setBounds(0, 0, modifyDraw.getMinimumWidth(), modifyDraw.getMinimumHeight());

        // Rows whose isSelf is false show the ico_stationlist marker to the right of the name.
        // Other rows clear it, which also removes a marker left on a recycled view.
        if (!mInforList.get(position).isSelf) {
            textview_name.setCompoundDrawables(null, null, modifyDraw, null);
        } else {
            textview_name.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }
}
