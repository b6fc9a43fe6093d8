/*
 * Shows eight list sections of engineer parameters read from the device as one block, with a grid
 * of section names above them that works as a jump index. setupView builds the grid, one list
 * adapter per section and the header views, and setupData then queues a single SolarTask read. The
 * reply lands in mData, the buffer handed to every list adapter. When the read arrives,
 * decode17_to_38 copies it into that buffer and refreshes every list, and a failed read shows a
 * snackbar that offers a retry. Adapters run setSuccessCallback to read the block again, and the
 * refresh menu item does the same.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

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
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KEGListAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EA1_5KEGBt1Activity extends EBaseActivity {

    /**
     * Only the first eight slots are ever filled, one per entry of mListIds; both loops that touch
     * this array run over mListIds.length, never over this array's own length.
     */
    private EA1_5KEGListAdapter[] mAdapters = new EA1_5KEGListAdapter[11];
    private Context mContext;
    private byte[] mData;
    private Snackbar snackbar;
    private ScrollView mScrollView;
    private List<TextView> mViewList;

    /**
     * Section header views. Grid position i scrolls to the header at index i of this list, so the
     * order must follow the grid's items.
     */
    private int[] mListTitleIds = {
            R.id.t1,
            R.id.t2,
            R.id.t3,
            R.id.t4,
            R.id.t5,
            R.id.t6,
            R.id.t7,
            R.id.t8,
    };

    private int[] mListIds = {
            R.id.listview1,
            R.id.listview2,
            R.id.listview3,
            R.id.listview4,
            R.id.listview5,
            R.id.listview6,
            R.id.listview7,
            R.id.listview8,
    };
    /**
     * String arrays holding the row titles for each list, paired by index with mListIds; the third
     * to eighth lists all share one title array.
     */
    private int[] mListItemTitleIds = {
            R.array.ea1_5ktlsi_engineer_parameter_setting_base,
            R.array.ea1_5ktlsi_engineer_parameter_address18,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer_bt1);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        // 44 bytes is twice the count of 22 passed to the read in setupData. The buffer must exist
        // before the adapters are built, because each adapter receives this array.
        mData = new byte[44];

        GridView gridView = (GridView) findViewById(R.id.gridview);
        final EA20_50KEGGridAdapter nAdapter = new EA20_50KEGGridAdapter(this, getResources().getStringArray(R.array.ea1_5ktlsi_engineer_parameter));

        if (gridView != null) {
            gridView.setAdapter(nAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    nAdapter.setSelection(position);
                    nAdapter.notifyDataSetChanged();
                    // Puts the chosen section's header at the top of the scroll view. mScrollView
                    // and mViewList are only set further down, so this listener must not fire
                    // before the end of setupView.
                    mScrollView.scrollTo(0, mViewList.get(position).getTop());
                }
            });
        }

        for (int i = 0; i < mListIds.length; i++) {
            ListView listView = (ListView) findViewById(mListIds[i]);
            mAdapters[i] = new EA1_5KEGListAdapter(this, setSuccessCallback, getResources().getStringArray(mListItemTitleIds[i]), mData, i);

            if (listView != null) {
                listView.setAdapter(mAdapters[i]);
                ListViewUtil.setListViewHeightBasedOnChildren(listView);
            }
        }

        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mViewList = new ArrayList<>();
        for (int i = 0; i < mListTitleIds.length; i++) {
            TextView textView = (TextView) findViewById(mListTitleIds[i]);
            mViewList.add(textView);
        }

        if (gridView != null) {
            // Selects the first section only after the scroll view and header list exist, which
            // highlights it and scrolls to its header.
            gridView.performItemClick(gridView.getChildAt(0), 0, gridView.getItemIdAtPosition(0));
        }
    }

    private void setupData() {
        // Each call builds a new snackbar, so one left from an earlier attempt is dismissed first
        // instead of staying on screen.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(mToolbar, R.string.activity_read_failed, Snackbar.LENGTH_LONG)
                .setAction(R.string.activity_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });

        // No success callback is passed. The lists are refreshed in decode17_to_38 instead, and
        // failedCallback shows the snackbar built above.
        new SolarTask(mContext, null, failedCallback)
                .add(3, 17, 22, decode17_to_38)
                .execute();
    }

    /**
     * Handed to every list adapter; when run, it reads the whole block again and hides any failure
     * snackbar still showing.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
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

    private void showReadFailed() {
        snackbar.show();
    }

    private SolarTask.OnDataCallback decode17_to_38 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies into the existing buffer instead of replacing it, so the array object given
            // to the adapters stays the same. A reply shorter than 44 bytes makes arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(data, 0, mData, 0, mData.length);
            for (int i = 0; i < mListIds.length; i++) {
                mAdapters[i].notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            // Refresh repeats the read and replaces the snackbar.
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }
}
