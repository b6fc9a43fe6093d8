/*
 * Shows a list of remote-control entries by reusing the GF500_3000W remote layout and its adapter;
 * the activity keeps no state beyond its context.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf500_3000w.adapter.GF500_3000WRemoteAdapter;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 *远控
 */
public class BeeRemoteActivity extends EBaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_gf500_3000w_remote);
        setupView();
    }

    private void setupView() {
        setupToolBar();
        GF500_3000WRemoteAdapter adapter = new GF500_3000WRemoteAdapter(mContext);
        ListView listView = (ListView) findViewById(R.id.fragment_listview);
        // The adapter is attached only if the layout has a fragment_listview, so a layout without
        // it leaves the screen empty instead of failing.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
}
