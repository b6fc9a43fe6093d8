/*
 * Lists the texts of the current device's active alerts. setupView binds a WarningRecordAdapter to
 * an empty list, then fills that list from the device's current alert signals and notifies the
 * adapter. With no device the list stays empty and the empty view is shown.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.adapter.WarningRecordAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalDigital;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WarningRecordActivity extends EBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warnning_record);

        setupView();

    }

    private void setupView(){
        SolarDevice device = DeviceManager.getInstance().getDevice();
        setupToolBar();

        List<String> currentlist = new ArrayList<>();
        TextView emptyView = (TextView)findViewById(android.R.id.empty);
        ListView current = (ListView) findViewById(R.id.record_warning_new);
        WarningRecordAdapter mAdapter = new WarningRecordAdapter(this,currentlist);
        // Without the layout's ListView the adapter is never attached, but the list is still
        // filled.
        if (current != null) {
            current.setAdapter(mAdapter);
            current.setEmptyView(emptyView);
        }

        if (device != null) {
            int size = device.getCurrentAlertSignals().size();
            for (int i = 0; i < size; i++) {
                // Each current alert signal is cast to SolarSignalDigital, so any other type would
                // throw ClassCastException.
                currentlist.add(((SolarSignalDigital) device.getCurrentAlertSignals().get(i)).getAlertSting());
            }
            // This is needed because the items are added after the adapter was attached.
            mAdapter.notifyDataSetChanged();
        }
    }
}
