/*
 * Shows the battery test screen: after the base toolbar setup, the view with id listview in the
 * activity_gf10_120k_rs485 layout gets an adapter built from the gf10_120k_battery_test string
 * array.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.adapter.GF10_120KBatteryTestAdapter;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 功能：GF10-120K电池测试界面
 */
public class GF10_120KBatteryTestActivity extends EBaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before setupView runs, because the adapter is constructed with this context.
        mContext = this;
        setContentView(R.layout.activity_gf10_120k_rs485);
        setupView();
    }

    //设置界面
    private void setupView() {
        setupToolBar();
        GF10_120KBatteryTestAdapter adapter2 = new GF10_120KBatteryTestAdapter(mContext, getResources().getStringArray(R.array.gf10_120k_battery_test));
        ListView listview = (ListView) findViewById(R.id.listview);
        // If the layout has no view with that id, the list is simply left without an adapter.
        if (listview != null) {
            listview.setAdapter(adapter2);
        }
    }
}
