/*
 * Binds an array of strings to grid cells and draws the cell at the selected position in a
 * highlight colour and every other cell in gray.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.Arrays;
import java.util.List;

/**
 * engineer bt1的GridView适配器
 */
public class EA20_50KEGGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;
    private LayoutInflater mInflater;

    /**
     * -1 matches no position, so no cell is highlighted until setSelection is called.
     */
    private int mIndex = -1;

    public EA20_50KEGGridAdapter(Context context, String[] data) {
        super();
        this.mContext = context;

        // Arrays.asList gives a fixed-size list backed by the given array.
        this.mData = Arrays.asList(data);

        mInflater = LayoutInflater.from(mContext);
    }
    public void setSelection(int position){
        // Only the index is stored, so the caller must trigger a redraw for the colour to change.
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt1, parent, false);
        }
        // The inflated layout's root must be a TextView, because the row view is cast directly.
        TextView tv = (TextView) convertView;
        tv.setText(mData.get(position));
        // The colour is set on every bind because recycled cells keep the colour from their
        // previous position.
        if (mIndex == position){
            tv.setTextColor(ContextCompat.getColor(mContext,R.color.connected_message));
        } else {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text_9));
        }
        return convertView;
    }
}
