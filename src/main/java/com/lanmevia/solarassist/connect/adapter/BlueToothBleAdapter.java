/*
 * Backs a two-level list of Bluetooth devices: group headers come from deviceList, and each
 * group's rows come from the matching inner list of searchList. Group 0 is labelled as bonded
 * devices and group 1 as available ones. Both lists are held by reference, so the caller fills
 * them and the counts follow whatever they contain when the list asks.
 */
package com.lanmevia.solarassist.connect.adapter;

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

	private List<List<BluetoothDevice>> mSearchList;

	private List<String> mDeviceList;

	private Context mContext;

	private LayoutInflater mInflater;

	public BlueToothBleAdapter(Context context, List<List<BluetoothDevice>> searchList, List<String> deviceList) {
		mContext = context;
		mSearchList = searchList;
		mDeviceList = deviceList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mSearchList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.blue_device, parent, false);
		}
		TextView nameView = ViewHolder.get(convertView, R.id.device_name);
		TextView addressView = ViewHolder.get(convertView, R.id.device_address);

		String name = mSearchList.get(groupPosition).get(childPosition).getName();
		// A device whose name is null or empty shows its address in the name slot as well as in
		// the address slot.
		nameView.setText(TextUtils.isEmpty(name) ? mSearchList.get(groupPosition).get(childPosition).getAddress() : name);
		addressView.setText(mSearchList.get(groupPosition).get(childPosition).getAddress());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// When only one inner list exists, group 1 reports no children instead of reading a
		// missing searchList entry, so the available-devices header can appear before that list is
		// added.
		if (mSearchList.size() == 1 && groupPosition == 1) {
			return 0;
		}
		return mSearchList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDeviceList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDeviceList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bluetooth_device, parent, false);
		}
		TextView textView = ViewHolder.get(convertView, R.id.main_device_bluetooth);
		// The group string is set first and then replaced by the fixed resource label for groups 0
		// and 1, so only groups from 2 upward show the deviceList text.
		textView.setText(mDeviceList.get(groupPosition));
		if (groupPosition == 0) {
			textView.setText(R.string.bonded_device);
		} else if (groupPosition == 1) {
			textView.setText(R.string.available_device);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
