/*
 * List adapter that shows each realtime entry's name and value in the two text views of one row,
 * inflating a row only when no recycled view is passed in. It reads the list object given to the
 * constructor directly, so the owner changes that list in place and then calls
 * notifyDataSetChanged.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.realtime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonDeviceRealtime;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class RealtimeAdapter extends BaseAdapter{

    private List<JsonDeviceRealtime.RealtimeData.Schemas> mPropertyList;
    private LayoutInflater mInflater;

    public RealtimeAdapter(Context context, @NonNull List<JsonDeviceRealtime.RealtimeData.Schemas> list) {
        mPropertyList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mPropertyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPropertyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry when the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_realtime, parent, false);
        }
        TextView tvName =  ViewHolder.get(convertView, R.id.realtime_message);
        TextView tvValue = ViewHolder.get(convertView, R.id.realtime_data);

        // Both texts are set on every call, so a recycled row never shows the previous entry's
        // values.
        tvName.setText(mPropertyList.get(position).name);
        tvValue.setText(mPropertyList.get(position).value);

        return convertView;
    }
}
