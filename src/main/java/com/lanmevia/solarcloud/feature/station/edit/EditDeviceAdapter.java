/*
 * Backs the device editing list: each group is one top-level device from the list the owner passes
 * in, and each child is one of that device's subdevices. The adapter reads that list directly, so
 * the owner's changes show after notifyDataSetChanged. Group rows carry delete and edit icons that
 * report the group position through listener interfaces the owner sets.
 */
package com.lanmevia.solarcloud.feature.station.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonDeviceTreeEdit;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * Desc:子视图menu点击Adapter
 */
public class EditDeviceAdapter extends BaseExpandableListAdapter {
    /**
     * The same list instance the owning activity refills; the adapter keeps the reference only.
     */
    private List<JsonDeviceTreeEdit.DeviceEdit.Privates> deviceEditList;
    private List<JsonDeviceType.DeviceType> mDeviceTypeList;
    private LayoutInflater mInflater;
    private Context mContext;

    public EditDeviceAdapter(Context context, List<JsonDeviceTreeEdit.DeviceEdit.Privates> deviceEditList,
                             List<JsonDeviceType.DeviceType> mDeviceTypeList) {
        super();
        this.mContext = context;
        this.deviceEditList = deviceEditList;
        this.mDeviceTypeList = mDeviceTypeList;
        // The inflater is built once from the context and reused for every row.
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deviceEditList.get(groupPosition).subdevices.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its position within its group.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null subdevices count as zero children, so a plain device shows no child rows.
        if (deviceEditList.get(groupPosition).subdevices == null) {
            return 0;
        } else {
            return deviceEditList.get(groupPosition).subdevices.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deviceEditList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deviceEditList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position in the device list.
        return groupPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_son_device, parent, false);
        }

        TextView son_device_name = ViewHolder.get(convertView, R.id.son_device_name);
        TextView son_device_type = ViewHolder.get(convertView, R.id.son_device_type);

        // Only the subdevice's name is shown in a child row.
        son_device_name.setText(deviceEditList.get(groupPosition).subdevices.get(childPosition).devicename);


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the activity's OnChildClickListener to receive clicks.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_editview, parent, false);
        }
        TextView main_device_edit = ViewHolder.get(convertView, R.id.main_device_edit);
        ImageView icon_delete = ViewHolder.get(convertView, R.id.icon_delete);
        ImageView icon_edit = ViewHolder.get(convertView, R.id.icon_edit);
        main_device_edit.setText(deviceEditList.get(groupPosition).devicename);
        // Listeners are set again on each bind, so a recycled row reports its current
        // groupPosition. Both listeners must be set before any row is clicked.
        icon_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener.onDeleteClick(groupPosition);
            }
        });

        icon_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemEditListener.onEditClick(groupPosition);
            }
        });
        return convertView;

    }

    /**
     * 设置删除监听
     */
    public interface onItemDeleteListener {
        void onDeleteClick(int position);
    }

    /**
     * Set by the owner through setOnItemDeleteClickListener; called with the group position.
     */
    private onItemDeleteListener mOnItemDeleteListener;

    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;

    }

    /**
     * 设置编辑的监听
     */
    public interface onItemEditListener {
        void onEditClick(int position);
    }

    /**
     * Set by the owner through setOnItemEditClickListener; called with the group position.
     */
    private onItemEditListener mOnItemEditListener;

    public void setOnItemEditClickListener(onItemEditListener mOnItemEditListener) {
        this.mOnItemEditListener = mOnItemEditListener;

    }

}
