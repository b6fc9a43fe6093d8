/*
 * Supplies spinner rows from a list of Normal items, showing each item's categoryName in the text
 * view of item_spinner, for both the closed spinner and its drop-down.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonDeviceGroup;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * Spinner adapter showing device type names.
 */
public class DeviceTypeAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Kept by reference, not copied; getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<JsonDeviceGroup.DeviceGroup.Normal> mTypeList;
    private LayoutInflater mInflater;

    public DeviceTypeAdapter(Context context, List<JsonDeviceGroup.DeviceGroup.Normal> typeList) {
        this.mTypeList = typeList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids say nothing about an item's own id field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; a recycled convertView is reused and just gets its text
        // replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
        }
        TextView typeName = ViewHolder.get(convertView, R.id.text);
        typeName.setText(mTypeList.get(position).categoryName);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
        }
        // Drop-down rows use the same layout and binding as getView.
        TextView typeName = ViewHolder.get(convertView, R.id.text);
        typeName.setText(mTypeList.get(position).categoryName);
        return convertView;
    }
}
