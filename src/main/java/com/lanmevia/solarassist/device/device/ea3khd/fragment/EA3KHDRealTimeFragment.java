/*
 * Shows a device's live readings as five read-only lists: a whole-system section, then battery,
 * inverter, grid and load. onCreateView builds each list with one blank value per label from a
 * string-array resource and binds it to a RealTimeDataAdapter. onStart schedules SolarRefreshData,
 * which reads the device's fSignal04 map, refills all five value lists from fixed integer keys,
 * notifies the adapters and reposts itself every 4000 ms. onStop removes that Runnable, which ends
 * the loop. The value lists are shared with their adapters, so every refresh clears and refills
 * them in place.
 */
package com.lanmevia.solarassist.device.device.ea3khd.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment:实时数据
 * 使用场合:EA3KHD
 */
public class EA3KHDRealTimeFragment extends Fragment {
    /**
     * Root view inflated in onCreateView. onStart, onStop and the refresh Runnable post to and
     * remove from its message queue, so it must exist before onStart runs.
     */
    private View mView;
    private Context mContext;

    /**
     * One list view per section, found by id in initListView and used by every later init step.
     */
    private ListView mAllListView;
    private ListView mBatteryListView;
    private ListView mInvListView;
    private ListView mGridListView;
    private ListView mLoadListView;

    /**
     * Value lists, one string per row. Each is passed to its adapter in initAdapter, so refresh
     * methods must clear and refill the same object instead of assigning a new list.
     */
    private List<String> mAllList;
    private List<String> mBatteryList;
    private List<String> mInvList;
    private List<String> mGridList;
    private List<String> mLoadList;

    private RealTimeDataAdapter mAllAdapter;
    private RealTimeDataAdapter mBatteryAdapter;
    private RealTimeDataAdapter mInvAdapter;
    private RealTimeDataAdapter mGridAdapter;
    private RealTimeDataAdapter mLoadAdapter;

    /**
     * Row labels loaded from string-array resources. Their lengths set how many blank rows each
     * list starts with.
     */
    private String[] mAllNames;
    private String[] mBatteryNames;
    private String[] mInvNames;
    private String[] mGridNames;
    private String[] mLoadNames;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea3khd_realtime, container, false);
        mContext = getActivity();
        initView();
        return mView;
    }

    /**
     * The order matters. Names must load before assignListData reads their lengths, and lists must
     * exist before adapters take them. Headers are added before setAdapter, which older Android
     * ListView versions require. Height is measured last, so header and rows are both counted.
     */
    private void initView() {
        initListView();
        initNameArrays();
        initValueList();
        initFirstListData();
        initAdapter();
        addHeaderView();
        matchAdapter();
        measureHeight();
    }

    private void initListView() {
        mAllListView = (ListView) mView.findViewById(R.id.listview_all);
        mBatteryListView = (ListView) mView.findViewById(R.id.listview_battery);
        mInvListView = (ListView) mView.findViewById(R.id.listview_inv);
        mGridListView = (ListView) mView.findViewById(R.id.listview_grid);
        mLoadListView = (ListView) mView.findViewById(R.id.listview_load);
    }

    private void initNameArrays() {
        mAllNames = getResources().getStringArray(R.array.device_ea3khd_realtime_all);
        mBatteryNames = getResources().getStringArray(R.array.device_ea3khd_realtime_battery);
        mInvNames = getResources().getStringArray(R.array.device_ea3khd_realtime_inv);
        mGridNames = getResources().getStringArray(R.array.device_ea3khd_realtime_grid);
        mLoadNames = getResources().getStringArray(R.array.device_ea3khd_realtime_load);
    }

    private void initValueList() {
        mAllList = new ArrayList<>();
        mBatteryList = new ArrayList<>();
        mInvList = new ArrayList<>();
        mGridList = new ArrayList<>();
        mLoadList = new ArrayList<>();
    }

    private void initFirstListData() {
        assignListData(mAllNames, mAllList);
        assignListData(mBatteryNames, mBatteryList);
        assignListData(mInvNames, mInvList);
        assignListData(mGridNames, mGridList);
        assignListData(mLoadNames, mLoadList);
    }

    /**
     * Adds one empty string per label. A three-label array gives three blank values, so the labels
     * show with no readings until the first refresh.
     */
    private void assignListData(String[] names, List<String> dataList) {
        for (int i = 0; i < names.length; i++) {
            dataList.add("");
        }
    }

    private void initAdapter() {
        mAllAdapter = new RealTimeDataAdapter(mContext, mAllList, mAllNames);
        mBatteryAdapter = new RealTimeDataAdapter(mContext, mBatteryList, mBatteryNames);
        mInvAdapter = new RealTimeDataAdapter(mContext, mInvList, mInvNames);
        mGridAdapter = new RealTimeDataAdapter(mContext, mGridList, mGridNames);
        mLoadAdapter = new RealTimeDataAdapter(mContext, mLoadList, mLoadNames);
    }

    /**
     * Each section gets a title header built by HeaderView; the whole-system list uses the
     * series-machine title.
     */
    private void addHeaderView() {
        View ViewAll = HeaderView.listHeaderView(mContext, mAllListView, mContext.getResources().getString(R.string.fragment_series_machine));
        mAllListView.addHeaderView(ViewAll);

        View ViewBattery = HeaderView.listHeaderView(mContext, mBatteryListView, mContext.getResources().getString(R.string.fragment_realtime_battery));
        mBatteryListView.addHeaderView(ViewBattery);

        View ViewInv = HeaderView.listHeaderView(mContext, mInvListView, mContext.getResources().getString(R.string.fragment_realtime_inverter));
        mInvListView.addHeaderView(ViewInv);

        View ViewGrid = HeaderView.listHeaderView(mContext, mGridListView, mContext.getResources().getString(R.string.fragment_realtime_grid));
        mGridListView.addHeaderView(ViewGrid);

        View ViewLoad = HeaderView.listHeaderView(mContext, mLoadListView, mContext.getResources().getString(R.string.fragment_realtime_load));
        mLoadListView.addHeaderView(ViewLoad);
    }

    private void matchAdapter() {
        mAllListView.setAdapter(mAllAdapter);
        mBatteryListView.setAdapter(mBatteryAdapter);
        mInvListView.setAdapter(mInvAdapter);
        mGridListView.setAdapter(mGridAdapter);
        mLoadListView.setAdapter(mLoadAdapter);
    }

    /**
     * Disables touch on each list, then fixes its height from its children. Height is measured
     * only here, with the blank initial values; refreshes change text but do not measure again.
     */
    private void measureHeight() {
        mAllListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mAllListView);
        mBatteryListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mBatteryListView);
        mInvListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mInvListView);
        mGridListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mGridListView);
        mLoadListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mLoadListView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1500 ms after start; after that, run() reposts itself every 4000
        // ms.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the same Runnable instance, whether it is still waiting for the first 1500 ms
        // post or a later 4000 ms repost. Without this, polling and UI updates would continue
        // after the fragment stops.
        mView.removeCallbacks(SolarRefreshData);
    }

    //-------------------刷新数据-----------------
    private void refreshAllData(Map<Integer, SolarSignalAnalog> map) {
        // Each refresh method works the same way: clear the list, add one "val unit" string per
        // fixed key in row order, then notify the adapter. For example, val 230 with unit V gives
        // "230 V". Every key used must be in the map; a missing key makes map.get return null and
        // reading .val throws NullPointerException.
        mAllList.clear();
        mAllList.add(map.get(0).val + " " + map.get(0).unit);
        mAllList.add(map.get(16).val + " " + map.get(16).unit);
        mAllList.add(map.get(17).val + " " + map.get(17).unit);
        mAllList.add(map.get(18).val + " " + map.get(18).unit);
        mAllList.add(map.get(20).val + " " + map.get(20).unit);
        mAllList.add(map.get(22).val + " " + map.get(22).unit);
        mAllAdapter.notifyDataSetChanged();
    }

    private void refreshBatteryData(Map<Integer, SolarSignalAnalog> map) {
        mBatteryList.clear();
        mBatteryList.add(map.get(5).val + " " + map.get(5).unit);
        mBatteryList.add(map.get(6).val + " " + map.get(6).unit);
        mBatteryList.add(map.get(7).val + " " + map.get(7).unit);
        mBatteryList.add(map.get(33).val + " " + map.get(33).unit);
        mBatteryAdapter.notifyDataSetChanged();
    }

    private void refreshInvData(Map<Integer, SolarSignalAnalog> map) {
        mInvList.clear();
        // The keys are not in numeric order (13, 14, 12, 15). Row order follows this call order,
        // not the key values.
        mInvList.add(map.get(13).val + " " + map.get(13).unit);
        mInvList.add(map.get(14).val + " " + map.get(14).unit);
        mInvList.add(map.get(12).val + " " + map.get(12).unit);
        mInvList.add(map.get(15).val + " " + map.get(15).unit);
        mInvAdapter.notifyDataSetChanged();
    }

    private void refreshGridData(Map<Integer, SolarSignalAnalog> map) {
        mGridList.clear();
        mGridList.add(map.get(8).val + " " + map.get(8).unit);
        mGridList.add(map.get(9).val + " " + map.get(9).unit);
        mGridList.add(map.get(10).val + " " + map.get(10).unit);
        mGridList.add(map.get(11).val + " " + map.get(11).unit);
        mGridAdapter.notifyDataSetChanged();
    }

    private void refreshLoadData(Map<Integer, SolarSignalAnalog> map) {
        mLoadList.clear();
        mLoadList.add(map.get(24).val + " " + map.get(24).unit);
        mLoadList.add( map.get(25).val + " " + map.get(25).unit);
        mLoadList.add(map.get(26).val + " " + map.get(26).unit);
        mLoadList.add(map.get(27).val + " " + map.get(27).unit);
        mLoadList.add(map.get(28).val + " " + map.get(28).unit);
        mLoadAdapter.notifyDataSetChanged();
    }

    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            // Reads the device's fSignal04 map afresh on every tick and passes that one map to all
            // five refresh methods.
            Map<Integer, SolarSignalAnalog> map = DeviceManager.getInstance().getDevice().fSignal04;

            refreshAllData(map);
            refreshBatteryData(map);
            refreshInvData(map);
            refreshGridData(map);
            refreshLoadData(map);

            // Reposts this Runnable after 4000 ms, which keeps the refresh loop going until onStop
            // removes it.
            mView.postDelayed(this, 4000);
        }
    };
    //---------------END----------------------
}
