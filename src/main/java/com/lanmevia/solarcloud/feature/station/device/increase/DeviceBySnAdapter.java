/*
 * Renders one row per sub-device, each showing the device name and a spinner of sub-device
 * categories. The category list is the caller's own instance, so when the caller refills it and
 * calls notifyDataSetChanged, every row's choices are rebuilt. Each row preselects the category
 * matching its sub's current id. Selection changes are not applied here; they are reported through
 * onItemRefuseListener as row position and category index, and the listener does the write.
 */
package com.lanmevia.solarcloud.feature.station.device.increase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonAddDevice;
import com.lanmevia.solarcloud.data.bean.JsonDeviceGroup;
import com.lanmevia.solarcloud.feature.station.device.edit.DeviceTypeAdapter;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class DeviceBySnAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Rows come from this list, and its size is the row count.
     */
    private List<JsonAddDevice.addDevice.deviceSubs> mDataList;
    private List<JsonDeviceGroup.DeviceGroup.Normal> mTypeList;
    private Context context;
    private onItemRefuseListener mOnItemRefuseListener;
    public DeviceBySnAdapter(Context context,
                             List<JsonDeviceGroup.DeviceGroup.Normal> mTypeList,
                             List<JsonAddDevice.addDevice.deviceSubs> mDataList) {
        super();
        this.context = context;
        this.mTypeList=mTypeList;
        this.mDataList=mDataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bysn, parent, false);
        }
        TextView collectName = (TextView) ViewHolder.get(convertView, R.id.collect_name);
        collectName.setText(mDataList.get(position).deviceName);

        Spinner mDeviceTypeSpinner;
        DeviceTypeAdapter mDeviceTypeAdapter;

        mDeviceTypeSpinner =(Spinner) ViewHolder.get(convertView,R.id.spinner_template);
        // A new category adapter is built on every getView call, so a row always reflects the
        // current contents of mTypeList.
        mDeviceTypeAdapter=new DeviceTypeAdapter(context,mTypeList);
        mDeviceTypeSpinner.setAdapter(mDeviceTypeAdapter);

        // Picks the last index whose id equals the sub's deviceCategoryId and falls back to 0 when
        // none matches; e.g. ids [11,12] with category 12 gives 1.
        int select = 0;
        for (int i = 0; i < mTypeList.size(); i++) {
            if (mDataList.get(position).deviceCategoryId == mTypeList.get(i).id) {
                select = i;
            }
        }
        mDeviceTypeSpinner.setSelection(select);
        mDeviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // position is the row captured for this getView call, and pos is the index in
                // mTypeList; the listener is called without a null check, so it must be set before
                // rows are shown.
                mOnItemRefuseListener.onRefuseClick(position, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return convertView;
    }

    public void setOnItemRefuseClickListener(onItemRefuseListener mOnItemRefuseListener) {
        this.mOnItemRefuseListener = mOnItemRefuseListener;
    }

    /**
     * Callback for a row's category choice, where position is the row and type is the category's
     * index in the type list.
     */
    public interface onItemRefuseListener {
        void onRefuseClick(int position, int type);
    }
}
