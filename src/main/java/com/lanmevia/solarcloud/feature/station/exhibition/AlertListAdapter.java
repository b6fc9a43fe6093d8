/*
 * Binds each alarm record to an item_alert row showing the device ID, device name, start and end
 * time and the alarm name. It reads the very list passed to its constructor, so rows the owner
 * adds or removes appear after notifyDataSetChanged.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonAlertPageList;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

/**
 * 报警信息列表适配器
 */
public class AlertListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list itself, stored without copying; the count and the rows follow whatever the
     * owner puts in it.
     */
    private List<JsonAlertPageList.AlertPage.AlertDetail> mAlertList;

    public AlertListAdapter(Context context, List<JsonAlertPageList.AlertPage.AlertDetail> alertList) {
        this.mAlertList = alertList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mAlertList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so an ID points to a different alarm once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item_alert is inflated only when no recycled row is passed. A recycled row is refilled
        // below, so every field must be set on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alert, parent, false);
        }

        TextView deviceId = (TextView) ViewHolder.get(convertView, R.id.device_id);
        TextView deviceName = (TextView) ViewHolder.get(convertView, R.id.device_name);
        TextView startTime = (TextView) ViewHolder.get(convertView, R.id.start_time);
        TextView endTime = (TextView) ViewHolder.get(convertView, R.id.end_time);
        TextView alertContent = (TextView) ViewHolder.get(convertView, R.id.alert_content);

        JsonAlertPageList.AlertPage.AlertDetail alertDetail = mAlertList.get(position);

        // Concatenation turns deviceId into a String, so setText receives text.
        deviceId.setText("" + alertDetail.deviceId);
        deviceName.setText(alertDetail.deviceName);
        startTime.setText(alertDetail.startTime);
        endTime.setText(alertDetail.endTime);
        alertContent.setText(alertDetail.alarmName);

        return convertView;
    }
}
