/*
 * Shows the first-button engineering parameters as eleven grouped lists inside one scroll view,
 * with a grid whose items jump to each group. All lists are built over one 50-byte buffer: two
 * reads fill its two parts, and after each copy every adapter is told to redraw. Each adapter also
 * receives setSuccessCallback, which reruns setupData and rereads both ranges. The refresh menu
 * item and the snackbar retry take the same path.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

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
import com.lanmevia.solarassist.device.device.ea50ktlsi.adapter.EA50KEGListAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ea50 tlse 按键1工程参数页面
 */
public class EA50KEGBt1Activity extends EBaseActivity {

    private Context mContext;

    private Snackbar snackbar;

    /**
     * Value buffer: bytes 0–25 come from the read at 0x0026 and bytes 26–49 from the read at
     * 0x00DC. Its size must stay 50 to hold both copies.
     */
    private byte[] mData;

    private ScrollView mScrollView;

    private List<TextView> mViewList;

    /**
     * Section title views in grid order; the grid click scrolls to the title at the same position.
     * This array, mListIds, mListItemTitleIds and mAdapters must stay aligned at eleven entries.
     */
    private int[] mListTitleIds = {R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6,
            R.id.t7, R.id.t8, R.id.t9, R.id.t10, R.id.t11};

    private int[] mListIds = {R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview5, R.id.listview6,
            R.id.listview7, R.id.listview8, R.id.listview9, R.id.listview10, R.id.listview11};

    /**
     * Row label arrays per group; several groups reuse the same label array, and each adapter is
     * also given its position i.
     */
    private int[] mListItemTitleIds = {R.array.ea50ktlsi_enginner_parameter_group1, R.array.ea50ktlsi_enginner_parameter_address39,
            R.array.ea50ktlsi_enginner_parameter_address230, R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group3, R.array.enginner_parameter_group4, R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group3, R.array.enginner_parameter_group3, R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group6};

    private EA50KEGListAdapter[] mAdapters = new EA50KEGListAdapter[11];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50ktlsi_engineer_bt1);
        // 控件的实例化以及监听事件
        setupView();
        // 设定数据以及更新数据
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        // 在数据更新中会用到
        mData = new byte[50];

        GridView gridView = (GridView) findViewById(R.id.gridview);
        final EA20_50KEGGridAdapter adapter = new EA20_50KEGGridAdapter(this,
                getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_setting));
        if (gridView != null) {
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSelection(position);
                    adapter.notifyDataSetChanged();
                    // Scrolls so the tapped group's title sits at the top of the scroll view. It
                    // relies on mScrollView and mViewList, which are set later in this method.
                    mScrollView.scrollTo(0, mViewList.get(position).getTop());

                }
            });
        }

        for (int i = 0; i < mListIds.length; i++) {
            ListView listView = (ListView) findViewById(mListIds[i]);
            mAdapters[i] = new EA50KEGListAdapter(this, setSuccessCallback,
                    getResources().getStringArray(mListItemTitleIds[i]), mData, i);
            if (listView != null) {
                listView.setAdapter(mAdapters[i]);
            }
            ListViewUtil.setListViewHeightBasedOnChildren(listView);
        }
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mViewList = new ArrayList<TextView>();
        for (int i = 0; i < mListTitleIds.length; i++) {
            TextView textView = (TextView) findViewById(mListTitleIds[i]);
            mViewList.add(textView);
        }

        // Selects the first grid item at startup. This must come after mScrollView and mViewList
        // are assigned, because the click handler uses both.
        if (gridView != null)
            gridView.performItemClick(gridView.getChildAt(0), 0,
                    gridView.getItemIdAtPosition(0));
    }

    private void setupData() {
        // Each call replaces the snackbar, so a shown one is dismissed first. The new one is
        // anchored to mScrollView, which setupView must already have found.
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar
                .make(mScrollView, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });

        // Both reads go into one task. The success callback only hides the snackbar, because each
        // decoder already refreshes the adapters.
        new SolarTask(mContext, successCallback, failedCallback)
                .add(3, 0x0026, 50, decode38_to_50)
                .add(3, 0x00DC, 12, decode220_to_231)
                .execute();
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null)
                snackbar.dismiss();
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

    private SolarTask.OnDataCallback decode38_to_50 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Fills bytes 0–25 of the buffer from the start of the reply.
            System.arraycopy(data, 0, mData, 0, 26);
            for (int i = 0; i < mListIds.length; i++) {
                mAdapters[i].notifyDataSetChanged();
            }
        }
    };

    private SolarTask.OnDataCallback decode220_to_231 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Fills bytes 26–49, completing the 50-byte buffer.
            System.arraycopy(data, 0, mData, 26, 24);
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
            // Rebuilds the snackbar and rereads both ranges.
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 用户输入后,在成功返回后要重新加载数据
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };
}
