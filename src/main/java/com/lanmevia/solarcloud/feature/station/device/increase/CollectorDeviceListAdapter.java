/*
 * Adapter for a list of collector devices in which each row shows the device name with a checked
 * or unchecked icon on its left. A row's check state is read from a Boolean list at the same
 * index. Both lists are held by reference from the caller, so the flag list needs an entry for
 * every device and both lists must change together before notifying.
 */
package com.lanmevia.solarcloud.feature.station.device.increase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonCollectorDevices;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class CollectorDeviceListAdapter extends BaseAdapter {


    private Context mContext;

    private List<Boolean> mItemChickList;
    private List<JsonCollectorDevices.Device> mDeviceList;
    private LayoutInflater mInflater;

    public CollectorDeviceListAdapter(Context context, List<JsonCollectorDevices.Device> deviceList, List<Boolean> itemChickList) {

        mDeviceList = deviceList;
        mItemChickList=itemChickList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_collector_device_list, parent, false);

        }
        TextView tvName = ViewHolder.get(convertView, R.id.collector_device);
        tvName.setText(mDeviceList.get(position).deviceName);
        // A missing index throws IndexOutOfBoundsException and a null entry throws on unboxing, so
        // each device needs a non-null flag.
        if(mItemChickList.get(position)){
            Drawable drawableLeft = ContextCompat.getDrawable(mContext, R.drawable.btn_checked);
            // The icon is set in both branches, so a recycled row never keeps the previous row's
            // state.
            tvName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }else{
            Drawable drawableLeft = ContextCompat.getDrawable(mContext, R.drawable.btn_unchecked);
            tvName.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }


        return convertView;
    }

}
