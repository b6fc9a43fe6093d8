/*
 * Displays read-only name/value rows in the realtime item layout, pairing mListNames[i] with
 * mListValues.get(i). Both come from the caller and are kept by reference, so after the caller
 * changes the list, notifying the adapter redraws the rows.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.List;

public class EA1_5KWarnAdapter extends BaseAdapter {
    private final String[] mListNames;
    private final LayoutInflater mInflater;
    private List<String> mListValues;

    public EA1_5KWarnAdapter(Context context, List<String> values, String[] names) {
        this.mInflater = LayoutInflater.from(context);
        this.mListNames = names;
        this.mListValues = values;
    }

    @Override
    public int getCount() {
        // The row count follows the values list, so the names array must have at least as many
        // entries.
        return mListValues.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_fragment_realtime_common, parent, false);

            holder.title = (TextView) view.findViewById(R.id.realtime_message);
            holder.value = (TextView) view.findViewById(R.id.realtime_data);

            view.setTag(holder);
        } else {
            // A recycled row already carries the holder set on inflation, so the view lookups are
            // not repeated.
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));
        return view;
    }

    class ViewHolder {
        public TextView title;
        public TextView value;
    }
}
