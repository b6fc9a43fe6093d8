/*
 * Spinner adapter that shows each station template's name in an item_spinner row, both in the
 * closed spinner and in its drop-down. It reads directly from the list it was given, so changes to
 * that list show up after notifyDataSetChanged.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonStationTemplate;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class StationTemplateTypeAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater mInflater;
    private List<JsonStationTemplate.Template> mTypeList;

    public StationTemplateTypeAdapter(Context context, List<JsonStationTemplate.Template> typeList) {
        // Keeps the caller's list itself, so later changes by the caller are what the spinner
        // draws.
        this.mTypeList = typeList;
        mInflater = LayoutInflater.from(context);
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
        // The position doubles as the row id, so ids stay stable only while the list does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the spinner passes in and inflates a new one only when there is none.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.text);
        title.setText(mTypeList.get(position).name);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.text);
        title.setText(mTypeList.get(position).name);
        return convertView;
    }
}
