/*
 * Shows the remote-command screen: onCreate sets the layout, then setupView adds the toolbar and
 * fills the list with a GF500_3000WRemoteAdapter, whose rows each send one device command.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf500_3000w.adapter.GF500_3000WRemoteAdapter;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class GF500_3000WRemoteActivity extends EBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setupView, which hands this context to the adapter.
        mContext = this;
        setContentView(R.layout.activity_gf500_3000w_remote);
        setupView();
    }

    private Context mContext;

    private void setupView() {
        setupToolBar();
        GF500_3000WRemoteAdapter adapter = new GF500_3000WRemoteAdapter(mContext);
        ListView listView = (ListView) findViewById(R.id.fragment_listview);
        if (listView != null)
            listView.setAdapter(adapter);
    }
}
