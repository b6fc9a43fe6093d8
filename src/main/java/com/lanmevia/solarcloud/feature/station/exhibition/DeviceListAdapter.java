/*
 * Shows one list row per device: its name, its serial number or a "not filled" text, a collector
 * state label, a signal icon, and one name/value sub-row for each schema entry. getView reuses a
 * row only when its ViewHolder was built for the same number of schemas, and otherwise inflates a
 * fresh row. ViewHolder.init inflates the sub-rows in schema order, so the name and value lists
 * line up index for index with the device's schemas. Those schemas are read on every getView call.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonDeviceList.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Kept by reference: the fragment clears and refills this same list and then calls
     * notifyDataSetChanged, so the rows follow its current contents.
     */
    private List<Device> mDeviceList;
    private LayoutInflater mInflater;
    private Context mContext;

    public DeviceListAdapter(Context context, List<Device> list) {
        mDeviceList = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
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
        // The id is the position itself, so it changes whenever the list is filtered or reloaded.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        // size sets how many sub-rows the holder needs. type is the device netType, which later
        // picks the wifi or gprs icon set.
        int size = mDeviceList.get(position).schemas.size();
        int type = mDeviceList.get(position).netType;
        // A fresh row gets exactly size sub-rows. The holder rides on the view's tag so a recycled
        // view can find its children without searching again.
        if (itemView == null) {
            holder = new ViewHolder();
            itemView = mInflater.inflate(R.layout.item_device, parent, false);
            holder.init(itemView, mInflater, size);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
            // The row layout depends on the schema count, so rebuild it when the count differs
            if (size != holder.mTexNameList.size()) {
                holder = new ViewHolder();
                itemView = mInflater.inflate(R.layout.item_device, parent, false);
                holder.init(itemView, mInflater, size);
                itemView.setTag(holder);
            }
        }

        holder.mTexDeviceName.setText(mDeviceList.get(position).name);
        String devSN = mDeviceList.get(position).sn;
        if (devSN == null || "".equals(devSN)) {
            devSN = mContext.getString(R.string.not_filled);
        }
        holder.mTexDeviceSn.setText(devSN);
        // A recycled row still carries the previous device's state text and icon, so both are
        // cleared before this device's schemas may set them again.
        holder.mTextDeviceState.setText("");
        holder.mImageStrength.setImageDrawable(null);
        if (mDeviceList.get(position).schemas.size() != 0) {
            // index ends as the position of the last schema whose code is SignalStrength, because
            // later matches overwrite earlier ones.
            int index = -1;
            for (int i = 0; i < size; i++) {
                // A schema with a null name blanks both its name and value cells, so a reused row
                // shows no stale text from another device.
                if (mDeviceList.get(position).schemas.get(i).name != null) {
                    holder.mTexNameList.get(i).setText(wrapText(mDeviceList.get(position).schemas.get(i).name));
                    holder.mTexValueList.get(i).setText(mDeviceList.get(position).schemas.get(i).value);
                } else {
                    holder.mTexNameList.get(i).setText("");
                    holder.mTexValueList.get(i).setText("");
                }
                // If no schema has code SignalStrength, index stays -1 and no icon is shown.
                if (mDeviceList.get(position).schemas.get(i).code.equals("SignalStrength")) {
                    index = i;
                }
                // CollectorStatus "0", "1" and "2" map to normal (green), alarm and offline (red);
                // any other value leaves the state text empty.
                if (mDeviceList.get(position).schemas.get(i).code.equals("CollectorStatus")) {
                    if (mDeviceList.get(position).schemas.get(i).value.equals("0")) {
                        holder.mTextDeviceState.setText(R.string.device_state_normal);
                        holder.mTextDeviceState.setTextColor(itemView.getResources().getColor(R.color.text_green));
                    } else if (mDeviceList.get(position).schemas.get(i).value.equals("1")) {
                        holder.mTextDeviceState.setText(R.string.device_state_alarm);
                        holder.mTextDeviceState.setTextColor(itemView.getResources().getColor(R.color.text_content_9));
                    } else if (mDeviceList.get(position).schemas.get(i).value.equals("2")) {
                        holder.mTextDeviceState.setText(R.string.device_state_offline);
                        holder.mTextDeviceState.setTextColor(itemView.getResources().getColor(R.color.red));
                    }
                }
            }

            // Only netType 1 (wifi icons) or 2 (gprs icons) with a strength of "1" to "5" sets an
            // image; any other pair leaves the icon cleared.
            if (index < 0) {
                // No SignalStrength schema: the icon stays cleared.
            } else if (type == 1 && mDeviceList.get(position).schemas.get(index).value.equals("1")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable(R.drawable.signal_wifi_1));
            } else if (type == 1 && mDeviceList.get(position).schemas.get(index).value.equals("2")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable
                        (R.drawable.signal_wifi_2));
            } else if (type == 1 && mDeviceList.get(position).schemas.get(index).value.equals("3")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable
                        (R.drawable.signal_wifi_3));
            } else if (type == 1 && mDeviceList.get(position).schemas.get(index).value.equals("4")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable
                        (R.drawable.signal_wifi_4));
            } else if (type == 1 && mDeviceList.get(position).schemas.get(index).value.equals("5")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable
                        (R.drawable.signal_wifi_5));
            } else if (type == 2 && mDeviceList.get(position).schemas.get(index).value.equals("1")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable(R.drawable.signal_gprs_1));
            } else if (type == 2 && mDeviceList.get(position).schemas.get(index).value.equals("2")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable(R.drawable.signal_gprs_2));
            } else if (type == 2 && mDeviceList.get(position).schemas.get(index).value.equals("3")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable(R.drawable.signal_gprs_3));
            } else if (type == 2 && mDeviceList.get(position).schemas.get(index).value.equals("4")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable(R.drawable.signal_gprs_4));
            } else if (type == 2 && mDeviceList.get(position).schemas.get(index).value.equals("5")) {
                holder.mImageStrength.setImageDrawable(itemView.getResources().getDrawable(R.drawable.signal_gprs_5));
            }
        }
        return itemView;
    }

    /**
     * Adds a trailing colon to a label unless one is already present, e.g. "Power" becomes
     * "Power:" while "Power: kW" is returned unchanged.
     */
    private String wrapText(String text) {
        if (text.contains(":")) {
            return text;
        } else {
            return text + ":";
        }
    }

    /**
     * Caches the row's fixed views plus one name TextView and one value TextView per schema
     * sub-row. getView compares mTexNameList.size() with the schema count to decide whether a row
     * can be reused.
     */
    private static class ViewHolder {
        private ImageView mImageStrength;
        private LinearLayout mMainLayout;
        private TextView mTexDeviceName;
        private TextView mTexDeviceSn;
        private List<TextView> mTexNameList;
        private List<TextView> mTexValueList;
        private TextView mTextDeviceState;

        /**
         * Must run on a freshly inflated item_device view: each call appends size new sub-rows to
         * main_linear_layout, and the name/value lists are built only here.
         */
        private void init(final View v, LayoutInflater inflater, int size) {
            mTexNameList = new ArrayList<>(size);
            mTexValueList = new ArrayList<>(size);
            mMainLayout = (LinearLayout) v.findViewById(R.id.main_linear_layout);
            mTexDeviceName = (TextView) v.findViewById(R.id.device_name);
            mTexDeviceSn = (TextView) v.findViewById(R.id.device_sn);
            mImageStrength = (ImageView) v.findViewById(R.id.image_strength);
            mTextDeviceState = (TextView) v.findViewById(R.id.device_state);
            // Each pass inflates one title/value pair into the main layout, so entry i of both
            // lists shows schema i. A size of 0 adds no sub-rows.
            for (int i = 0; i < size; i++) {
                View item = inflater.inflate(R.layout.item_device_item, mMainLayout, false);
                TextView item_1 = (TextView) item.findViewById(R.id.text_title);
                TextView item_2 = (TextView) item.findViewById(R.id.text_value);
                mTexNameList.add(item_1);
                mTexValueList.add(item_2);
                mMainLayout.addView(item);
            }
        }
    }
}
