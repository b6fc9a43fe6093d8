/*
 * Renders one text cell per series name and colours the cell at the selected index red, while the
 * others use the normal content colour. The list passed in is kept by reference, so the caller's
 * changes to it show up after notifyDataSetChanged. setSelection only stores the index, so the
 * caller must also call notifyDataSetChanged to recolour the cells.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.history;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mData;
    private Context mContext;
    /**
     * Starts at 0, so the first cell is highlighted until a different selection is set.
     */
    private int mIndex = 0;//选择的position

    public GridAdapter(Context c, List<String> d) {
        mContext = c;
        mData = d;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setSelection(int position) {
        mIndex = position;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are reused as they are; a new cell is inflated only when none is offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_history_grid, parent, false);
        }

        TextView tv = ViewHolder.get(convertView, R.id.grid_text);
        tv.setText(mData.get(position));
        // Both branches set a colour because a recycled view would otherwise keep the highlight it
        // had in its previous position.
        if (mIndex == position) {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        } else {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_content_6));
        }

        return convertView;
    }


}
