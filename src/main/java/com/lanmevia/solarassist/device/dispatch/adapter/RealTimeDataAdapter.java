/*
 * Binds two parallel string lists to rows of a name label and a value label, with row i pairing
 * the name at i with the value at i.
 */
package com.lanmevia.solarassist.device.dispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.Arrays;
import java.util.List;

public class RealTimeDataAdapter extends BaseAdapter {
    private List<String> mListValues;
    private List<String> mListNames;
    private LayoutInflater mInflater;

    public RealTimeDataAdapter(Context context, List<String> listValues, String[] names) {
        // The values list is kept by reference, not copied, so changes its owner makes show up the
        // next time rows are drawn.
        mListValues = listValues;
        // Arrays.asList wraps the array in a fixed-size list view.
        mListNames = Arrays.asList(names);
        mInflater = LayoutInflater.from(context);
    }
    public RealTimeDataAdapter(Context context, List<String> listValues, List<String> listNames){
        mListValues = listValues;
        mListNames = listNames;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // The row count follows the values list, so the names list must be at least as long, or
        // getView throws on the missing index.
        return mListValues.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    private final class itemView {
        TextView itemMessage;
        TextView itemData;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        itemView viewHolder;
        String name = mListNames.get(position);
        String value = mListValues.get(position);
        // Recycled rows keep their two TextViews in the tag, so the lookup happens only once per
        // inflated row. Inflating with attachToRoot false lets the ListView add the row itself.
        if (convertView == null) {
            viewHolder = new itemView();
            convertView = mInflater.inflate(R.layout.item_fragment_realtime, parent, false);
            viewHolder.itemMessage = (TextView) convertView.findViewById(R.id.realtime_message);
            viewHolder.itemData = (TextView) convertView.findViewById(R.id.realtime_data);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (itemView) convertView.getTag();
        }
        viewHolder.itemMessage.setText(name);
        viewHolder.itemData.setText(value);
        return convertView;
    }
}
