/*
 * Engineer parameter screen with eleven list sections, all backed by one 46-byte buffer. A single
 * read of 23 registers from 0x28 fills that buffer and refreshes every section's adapter. A grid
 * of section names at the top highlights the tapped entry and scrolls to that section's title.
 * Each adapter is given setSuccessCallback, which rereads the whole block, and the refresh menu
 * item and the Snackbar retry reread it too.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KEGGridAdapter;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter.EA20_40KEGListAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EA20_40KEGBt1Activity extends EBaseActivity {
    private ScrollView mScrollView;

    private Context mContext;
    private List<TextView> mViewList;
    private Snackbar snackbar;

    /**
     * These arrays run in parallel by section index 0 to 10. Grid position i scrolls to title i,
     * and mAdapters[i] serves list i.
     */
    private int[] mListTitleIds = {R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5,
            R.id.t6, R.id.t7, R.id.t8, R.id.t9, R.id.t10, R.id.t11};
    private int[] mListIds = {R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview5,
            R.id.listview6, R.id.listview7, R.id.listview8, R.id.listview9, R.id.listview10, R.id.listview11};
    /**
     * Sections may share an item-title array; group3 is used by six of the eleven sections.
     */
    private int[] mListItemTitleIds = {R.array.ea20_40ktlsi_enginner_parameter_group1, R.array.ea20_40ktlsi_enginner_parameter_address41,
            R.array.ea20_40ktlsi_enginner_parameter_group3, R.array.ea20_40ktlsi_enginner_parameter_group3,
            R.array.ea20_40ktlsi_enginner_parameter_group4, R.array.ea20_40ktlsi_enginner_parameter_group3,
            R.array.ea20_40ktlsi_enginner_parameter_group3, R.array.ea20_40ktlsi_enginner_parameter_group3,
            R.array.ea20_40ktlsi_enginner_parameter_group3, R.array.ea20_40ktlsi_enginner_parameter_group5,
            R.array.ea20_40ktlsi_enginner_parameter_group6};

    /**
     * One array is shared by reference with all adapters; 46 bytes match the 23 two-byte registers
     * read from 0x28.
     */
    private byte[] mData;
    private EA20_40KEGListAdapter[] mAdapters = new EA20_40KEGListAdapter[11];


    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };
    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode40_to_86 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies into the existing array instead of assigning a new one, because every adapter
            // holds this same array; each adapter is then told to redraw.
            System.arraycopy(data, 0, mData, 0, mData.length);
            for (int i = 0; i < mListIds.length; i++) {
                mAdapters[i].notifyDataSetChanged();
            }
        }
    };
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_engineer_bt1);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        // Must exist before the adapter loop below, which hands it to every adapter.
        mData = new byte[46];

        GridView gridView = (GridView) findViewById(R.id.gridview);
        final EA20_50KEGGridAdapter gridAdapter = new EA20_50KEGGridAdapter(this, getResources().getStringArray(R.array.ea20_40ktlsi_enginner_parameter_setting));
        if (gridView != null) {
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gridAdapter.setSelection(position);
                    gridAdapter.notifyDataSetChanged();
                    // Uses mScrollView and mViewList, which are assigned further down; the startup
                    // click at the end of this method runs only after both are set.
                    mScrollView.scrollTo(0, mViewList.get(position).getTop());
                }
            });
        }

        for (int i = 0; i < mListIds.length; i++) {
            ListView listView = (ListView) findViewById(mListIds[i]);
            mAdapters[i] = new EA20_40KEGListAdapter(this, setSuccessCallback,
                    getResources().getStringArray(mListItemTitleIds[i]), mData, i);

            if (listView != null) {
                listView.setAdapter(mAdapters[i]);
            }
            ListViewUtil.setListViewHeightBasedOnChildren(listView);
        }

        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mViewList = new ArrayList<>();
        for (int mListTitleId : mListTitleIds) {
            TextView textView = (TextView) findViewById(mListTitleId);
            mViewList.add(textView);
        }

        if (gridView != null) {
            // Selects the first grid entry at startup so one section starts highlighted.
            gridView.performItemClick(gridView.getChildAt(0), 0, gridView.getItemIdAtPosition(0));
        }

        snackbar = Snackbar.make(mScrollView, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupData();
            }
        });
    }

    private void setupData() {
        // Reads 23 registers from 0x28 in one request; success dismisses the Snackbar and failure
        // shows it with a retry.
        new SolarTask(mContext, successCallback, failedCallback)
                .add(3, 0x28, 23, decode40_to_86)
                .execute();
    }


    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            setupData();
        }
        // Both handled items still pass on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
