/*
 * Spinner adapter that shows each dictionary entry's label in an item_spinner row, both in the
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
import com.lanmevia.solarcloud.data.bean.JsonDictionaryList;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * 类名： StationDictionaryAdapter
 * 描述： 字典数据下拉列表适配器
 */
public class StationDictionaryAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater mInflater;
    private List<JsonDictionaryList.Dictionary> mSymbolList;

    public StationDictionaryAdapter(Context context, List<JsonDictionaryList.Dictionary> symbolList) {
        // Keeps the caller's list itself, so later changes by the caller are what the spinner
        // draws.
        this.mSymbolList = symbolList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSymbolList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSymbolList.get(position);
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
        title.setText(mSymbolList.get(position).label);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.text);
        title.setText(mSymbolList.get(position).label);
        return convertView;
    }
}
