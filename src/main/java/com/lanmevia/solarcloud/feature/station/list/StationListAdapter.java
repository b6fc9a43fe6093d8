/*
 * Binds a list of station records to list rows and reuses recycled row views. getView fills the
 * texts from the record's getters. It then adjusts the row by the record's customEnum and isself
 * fields: the station image and the owner line depend on the enum. An icon at the end of the name
 * marks stations whose isself is false.
 */
package com.lanmevia.solarcloud.feature.station.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonStationList;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class StationListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
     */
    private List<JsonStationList.StationPropertys> mStationList;

    public StationListAdapter(Context context, List<JsonStationList.StationPropertys> stationList) {
        mContext = context;
        this.mStationList = stationList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mStationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered; passing false leaves attaching the
            // row to the list view.
            convertView = mInflater.inflate(R.layout.item_station, parent, false);
        }
        TextView name = ViewHolder.get(convertView, R.id.station_name);
        TextView address = ViewHolder.get(convertView, R.id.station_address);
        TextView createTime = ViewHolder.get(convertView, R.id.station_create_time);
        TextView inverterNum = ViewHolder.get(convertView, R.id.inverter_number);
        TextView capacity = ViewHolder.get(convertView, R.id.station_capacity);
        TextView owner = ViewHolder.get(convertView, R.id.station_owner);
        ImageView imageView = ViewHolder.get(convertView,R.id.imageView);

        JsonStationList.StationPropertys dataBean = mStationList.get(position);
        name.setText(dataBean.base.name);
        address.setText(dataBean.getAddress());
        createTime.setText(dataBean.getCreateTime(mContext));
        inverterNum.setText(dataBean.getInverterCount(mContext));
        capacity.setText(dataBean.getCapacity(mContext));
        owner.setText(dataBean.getStationOwner(mContext));

        // For PE stations the capacity field is overwritten with the owner text and the separate
        // owner line is hidden. Any value other than PE or Solar leaves the image and the owner
        // visibility as the recycled row last had them.
        if(dataBean.base.customEnum.equals("PE")){
            imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ups_station));
            capacity.setText(dataBean.getStationOwner(mContext));
            owner.setVisibility(View.GONE);

        }
        else if(dataBean.base.customEnum.equals("Solar")){
            imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.station_default));
            // Visibility is restored here because a recycled row may have been a PE row with the
            // owner line hidden.
            owner.setVisibility(View.VISIBLE);
        }

        // setCompoundDrawables draws with the drawable's own bounds, which are empty until they
        // are set below.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ico_stationlist);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        if (!dataBean.base.isself) {
            name.setCompoundDrawables(null, null, drawable, null);
        } else {
            // Clearing is needed because a recycled row may still carry the icon.
            name.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }

}
