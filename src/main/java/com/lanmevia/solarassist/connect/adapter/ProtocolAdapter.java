/*
 * Lists DeviceProtocol entries, one row each showing the protocol's drawable, device name and
 * description. The list is kept by reference, so the count and rows follow whatever the caller
 * puts in it.
 */
package com.lanmevia.solarassist.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.data.DeviceProtocol;

import java.util.List;

public class ProtocolAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<DeviceProtocol> mProtocolList;

    public ProtocolAdapter(Context context, List<DeviceProtocol> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mProtocolList = list;
    }

    @Override
    public int getCount() {
        return mProtocolList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProtocolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused. The image, title and description are rebound on
        // every call, so a recycled row never shows old data.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_device_protocol, parent, false);
        }
        final DeviceProtocol protocol = mProtocolList.get(position);

        ImageView mImageView = (ImageView) convertView.findViewById(R.id.device_drawable);
        mImageView.setImageResource(protocol.getDrawableId());
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(protocol.getDeviceName());
        TextView describe = (TextView) convertView.findViewById(R.id.describe);
        describe.setText(protocol.getDescribe());
        return convertView;
    }
}
