/*
 * Spinner adapter that shows each currency symbol's text in an item_spinner row, both in the
 * closed spinner and in its drop-down. It reads directly from the list it was given, so the owner
 * changes that list and calls notifyDataSetChanged to refresh it.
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
import com.lanmevia.solarcloud.data.bean.JsonCurrencySymbol;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class StationCurrencySymbolAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater mInflater;
    private List<JsonCurrencySymbol.Symbol> mSymbolList;

    public StationCurrencySymbolAdapter(Context context, List<JsonCurrencySymbol.Symbol> symbolList) {
        // Stores the caller's list itself; StationTemplateActivity depends on this when it refills
        // that list after the symbols load.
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
        title.setText(mSymbolList.get(position).text);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner, parent, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.text);
        title.setText(mSymbolList.get(position).text);
        return convertView;
    }
}
