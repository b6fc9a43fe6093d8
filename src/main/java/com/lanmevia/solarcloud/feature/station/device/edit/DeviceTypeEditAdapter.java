/*
 * Lists the devices from the given data list, each row showing the device name and a spinner of
 * all device types. The constructor converts each DeviceType into a Normal item so that one
 * DeviceTypeAdapter serves every row's spinner. Choosing a type writes that type's id into the
 * row's categoryld, changing the shared list in place, and getDevicesList hands that same list
 * back for submission. Each row's spinner carries its row position as a tag so the listener knows
 * which device to update.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonDeviceGroup;
import com.lanmevia.solarcloud.data.bean.JsonDeviceIncrease;
import com.lanmevia.solarcloud.data.bean.JsonDeviceType;
import com.lanmevia.solarcloud.data.model.Devices;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeEditAdapter extends BaseAdapter {
    private List<JsonDeviceIncrease.IncreaseDeviceInfo> mDataList;
    private List<JsonDeviceIncrease.IncreaseDeviceInfo> mFindlist;
    private List<JsonDeviceType.DeviceType> mDeviceTypeList;
    private List<Integer> mCategoryEdtList;
    private List<Integer> mIdFindList;
    private List<Devices> devicesEditList;
    private Context mContext;
    private DeviceTypeAdapter mDeviceTypeAdapter;
    private Spinner mDeviceTypeSpinner;
    private LayoutInflater mInflater;
    private int caid;
    private int index;
    private Devices devicesEdit;

    public DeviceTypeEditAdapter(Context context, List<JsonDeviceIncrease.IncreaseDeviceInfo>
            dataList, List<JsonDeviceType.DeviceType> deviceTypeList) {
        this.mDataList = dataList;
        // Both fields refer to the same list object, so edits made through mDataList are visible
        // through mFindlist.
        this.mFindlist = dataList;
        this.mDeviceTypeList = deviceTypeList;
        this.mContext = context;
        devicesEditList = new ArrayList<>();
        mCategoryEdtList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
        List<JsonDeviceGroup.DeviceGroup.Normal> typeNames = new ArrayList<>();
        // Copies id and name into the spinner's item type in the same order, so spinner index i
        // matches mDeviceTypeList index i; the selection and the listener below rely on that.
        for (JsonDeviceType.DeviceType type : deviceTypeList) {
            JsonDeviceGroup.DeviceGroup.Normal typeName = new JsonDeviceGroup.DeviceGroup.Normal();
            typeName.id = type.id;
            typeName.categoryName = type.name;
            typeNames.add(typeName);
        }
        mDeviceTypeAdapter = new DeviceTypeAdapter(context, typeNames);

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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device_typeedit, parent, false);
        }
        TextView tv = ViewHolder.get(convertView, R.id.textview_device_edit);
        tv.setText(mDataList.get(position).name);
        // mDeviceTypeSpinner is a field overwritten by each getView call; it refers to this row's
        // spinner only during this call.
        mDeviceTypeSpinner = ViewHolder.get(convertView, R.id.spinner_device_edittype);
        mDeviceTypeSpinner.setAdapter(mDeviceTypeAdapter);
        Log.d("5555555======", mDataList.get(position).categoryld + "");
        // The spinner selects the type whose id is the device's categoryld.
        for (int i = 0; i < mDeviceTypeList.size(); i++) {
            if (mDeviceTypeList.get(i).id == mDataList.get(position).categoryld) {
                // No break: if ids repeat, the last match wins; with no match the spinner keeps
                // its previous or default selection.
                mDeviceTypeSpinner.setSelection(i);
            }
        }
        // The listener reads parent.getTag() when it fires, so a recycled spinner reports the row
        // it now shows.
        mDeviceTypeSpinner.setTag(position);
        mDeviceTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                caid = (int) v.getTag();
                return false;
            }
        });
        mDeviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the spinner index back into the type's id, the inverse of the selection above.
                index = mDeviceTypeList.get(position).id;
                // E.g. picking index 2 of types with ids [3, 7, 9] on row 4 sets row 4's
                // categoryld to 9.
                mDataList.get((int) parent.getTag()).categoryld = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return convertView;
    }

    public List<JsonDeviceIncrease.IncreaseDeviceInfo> getDevicesList() {
        // The activity reads categoryld from this list by row position: the rows' own list.
        return mFindlist;
    }
}
