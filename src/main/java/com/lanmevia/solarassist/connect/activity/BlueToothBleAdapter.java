/*
 * Feeds the two-group device list of BlueToothBLEActivity from lists that the activity owns and
 * keeps changing. Group titles come from the header list, and children come from the matching
 * inner list of BluetoothDevice objects, each shown as a name line and an address line. The
 * constructor stores the given lists themselves, so the view picks up changes only after the
 * activity calls notifyDataSetChanged.
 */
package com.lanmevia.solarassist.connect.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.util.ViewHolder;

import java.util.List;

public class BlueToothBleAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<List<BluetoothDevice>> mSearchList;
    private LayoutInflater mInflater;
    private List<String> mDeviceList;

    public BlueToothBleAdapter(Context context, List<List<BluetoothDevice>> searchList, List<String> deviceList) {
        mContext = context;
        mSearchList = searchList;
        mDeviceList = deviceList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        // The group count follows the header list, which the activity fills with two titles.
        return mDeviceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for group 1 when only one inner list exists, so a two-title header list does
        // not index past the end of mSearchList.
        if (mSearchList.size() == 1 && groupPosition == 1)
        {
            return 0;
        }
        else
        {
            return mSearchList.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDeviceList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSearchList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            // Inflates a row only when no recycled view is given; otherwise the recycled row is
            // rewritten.
            convertView = mInflater.inflate(R.layout.item_bluetooth_device, parent, false);
        }
        TextView text = ViewHolder.get(convertView,R.id.main_device_bluetooth);
        text.setText(mDeviceList.get(groupPosition));

        // For groups 0 and 1 the title from mDeviceList is replaced by the fixed string resource,
        // so only later groups keep the list text.
        if(groupPosition == 0){
            text.setText(R.string.bonded_device);
        }else if(groupPosition ==1){
            text.setText(R.string.available_device);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.blue_device, parent, false);
        }

        TextView devicename = ViewHolder.get(convertView, R.id.device_name);
        TextView deviceadress = ViewHolder.get(convertView, R.id.device_address);

        String name = mSearchList.get(groupPosition).get(childPosition).getName();

        // When getName returns null or empty, the address appears on both lines of the row.
        devicename.setText(TextUtils.isEmpty(name)?mSearchList.get(groupPosition).get(childPosition).getAddress():name);

        deviceadress.setText(mSearchList.get(groupPosition).get(childPosition).getAddress());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
