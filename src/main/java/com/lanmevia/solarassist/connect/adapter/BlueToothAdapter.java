/*
 * Expandable list adapter with one group per entry of the device list; the children of group i
 * come from the i-th inner list of the search list. Both lists are kept by reference, so the
 * caller fills them. Group 0 is labelled as bonded devices, group 1 as available devices, and
 * later groups show their device-list text.
 */
package com.lanmevia.solarassist.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.util.ViewHolder;

import java.util.List;

public class BlueToothAdapter extends BaseExpandableListAdapter {

    private List<List<String>> mSearchList;
    private List<String> mDeviceList;
    private LayoutInflater mInflater;
    private Context mContext;

    public BlueToothAdapter(Context context, List<List<String>> list, List<String> device) {
        mContext = context;
        mSearchList = list;
        mDeviceList = device;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return mDeviceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // When the search list holds only one inner list, group 1 reports no children instead of
        // reading a missing index. For example, search list [[a]] with groups [x, y] gives group 1
        // zero rows.
        if (mSearchList.size() == 1 && groupPosition == 1) {
            return 0;
        } else {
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
        // Child ids are positions within the group, so children in different groups can share an
        // id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bluetooth_device, parent, false);
        }
        TextView deviceName = ViewHolder.get(convertView, R.id.main_device_bluetooth);
        // The device-list text is set first. Groups 0 and 1 then replace it with the bonded and
        // available labels, so only groups from 2 on keep it.
        deviceName.setText(mDeviceList.get(groupPosition));
        if (groupPosition == 0) {
            deviceName.setText(R.string.bonded_device);
        } else if (groupPosition == 1) {
            deviceName.setText(R.string.available_device);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_name, parent, false);
        }
        // Rows are reused when convertView is given. The text is rebound on every call, so a
        // recycled row shows the right child.
        TextView deviceName = ViewHolder.get(convertView, R.id.textblue);
        deviceName.setText(mSearchList.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}
