/*
 * Shows live analog readings of the current device in six titled sections, each a ListView whose
 * adapter gets a name array from resources and a value list. onCreateView builds all six once.
 * onStart schedules a refresh 1.5 s later, which rereads fSignal04 from DeviceManager, refills
 * every value list and reposts itself every 4 s until onStop cancels it. Each section reads a
 * fixed set of map keys in a fixed order and formats each as value, space, unit.
 */
package com.lanmevia.solarassist.device.device.ea5khd.fragment;

import android.content.Context;
import android.os.Bundle;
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

public class EA5KHDRealTimeFragment extends Fragment {
    private Context mContext;
    private View mView;
    private ListView mAllListView,mBatteryListView,mInvListView,mGridListView,mPvListView,mLoadListView;
    private String[] mAllNames,mBatteryNames,mInvNames,mGridNames,mPvNames,mLoadNames;
    /**
     * Refreshes clear and refill these same list objects rather than assigning new ones, then
     * notify the matching adapter.
     */
    private List<String> mAllList,mBatteryList,mInvList,mGridList,mPvList,mLoadList;
    private RealTimeDataAdapter mAllAdapter,mBatteryAdapter,mInvAdapter,mGridAdapter,mPvAdapter,mLoadAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea5khd_realtime, container, false);
        mContext = getActivity();

        initView();

        return mView;
    }

    /**
     * The order matters. The value lists must exist and hold one empty row per name before the
     * adapters are built. Headers are added before setAdapter, as older ListView versions require.
     * Heights are measured last so the header and every row are included.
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
        mPvListView = (ListView) mView.findViewById(R.id.listview_pv);
        mLoadListView = (ListView) mView.findViewById(R.id.listview_load);
    }

    private void initNameArrays() {
        mAllNames = getResources().getStringArray(R.array.device_ea5khd_realtime_all);
        mBatteryNames = getResources().getStringArray(R.array.device_ea5khd_realtime_battery);
        mInvNames = getResources().getStringArray(R.array.device_ea5khd_realtime_inv);
        mGridNames = getResources().getStringArray(R.array.device_ea5khd_realtime_grid);
        mPvNames = getResources().getStringArray(R.array.device_ea5khd_realtime_pv);
        mLoadNames = getResources().getStringArray(R.array.device_ea5khd_realtime_load);
    }

    private void initValueList() {
        mAllList = new ArrayList<>();
        mBatteryList = new ArrayList<>();
        mInvList = new ArrayList<>();
        mGridList = new ArrayList<>();
        mPvList = new ArrayList<>();
        mLoadList = new ArrayList<>();
    }

    /**
     * Each list starts with as many rows as its section has names, before any reading arrives.
     */
    private void initFirstListData() {
        assignListData(mAllNames, mAllList);
        assignListData(mBatteryNames, mBatteryList);
        assignListData(mInvNames, mInvList);
        assignListData(mGridNames, mGridList);
        assignListData(mPvNames, mPvList);
        assignListData(mLoadNames, mLoadList);
    }

    /**
     * Lists are disabled and sized to their children only here, in onCreateView. The refresh
     * runnable changes values but never remeasures.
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

        mPvListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mPvListView);

        mLoadListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mLoadListView);
    }

    /**
     * Only the array's length is used: one empty string is appended per element, and the contents
     * are not read.
     */
    private void assignListData(String[] String, List<String> list) {
        for (int i = 0; i < String.length; i++) {
            list.add("");
        }
    }

    private void initAdapter() {
        mAllAdapter = new RealTimeDataAdapter(mContext, mAllList, mAllNames);
        mBatteryAdapter = new RealTimeDataAdapter(mContext, mBatteryList, mBatteryNames);
        mInvAdapter = new RealTimeDataAdapter(mContext, mInvList, mInvNames);
        mGridAdapter = new RealTimeDataAdapter(mContext, mGridList, mGridNames);
        mPvAdapter = new RealTimeDataAdapter(mContext, mPvList, mPvNames);
        mLoadAdapter = new RealTimeDataAdapter(mContext, mLoadList, mLoadNames);
    }

    private void addHeaderView() {
        mAllListView.addHeaderView(HeaderView.listHeaderView(mContext, mAllListView, mContext.getResources().getString(R.string.fragment_series_machine)));
        mBatteryListView.addHeaderView(HeaderView.listHeaderView(mContext, mBatteryListView, mContext.getResources().getString(R.string.fragment_realtime_battery)));
        mInvListView.addHeaderView(HeaderView.listHeaderView(mContext, mInvListView, mContext.getResources().getString(R.string.fragment_realtime_inverter)));
        mGridListView.addHeaderView(HeaderView.listHeaderView(mContext, mGridListView, mContext.getResources().getString(R.string.fragment_realtime_grid)));
        mPvListView.addHeaderView(HeaderView.listHeaderView(mContext, mPvListView, mContext.getResources().getString(R.string.fragment_realtime_pv)));
        mLoadListView.addHeaderView(HeaderView.listHeaderView(mContext, mLoadListView, mContext.getResources().getString(R.string.fragment_realtime_load)));
    }

    private void matchAdapter() {
        mAllListView.setAdapter(mAllAdapter);
        mBatteryListView.setAdapter(mBatteryAdapter);
        mInvListView.setAdapter(mInvAdapter);
        mGridListView.setAdapter(mGridAdapter);
        mPvListView.setAdapter(mPvAdapter);
        mLoadListView.setAdapter(mLoadAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh waits 1.5 s; later ones are posted by the runnable itself.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending refresh. Without this call the runnable would keep reposting itself
        // every 4 s after the fragment stops.
        mView.removeCallbacks(SolarRefreshData);
    }

    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            // The device is fetched from DeviceManager on every tick, so each refresh reads the
            // map of whatever device getDevice returns at that moment.
            Map<Integer, SolarSignalAnalog> solarSignalAnalogs = DeviceManager.getInstance().getDevice().fSignal04;
            refreshAllData(solarSignalAnalogs);
            refreshBatteryData(solarSignalAnalogs);
            refreshInvData(solarSignalAnalogs);
            refreshGridData(solarSignalAnalogs);
            refreshPvData(solarSignalAnalogs);
            refreshLoadData(solarSignalAnalogs);

            // Reposting at the end schedules the next refresh 4 s after this one finishes, forming
            // a chain that only onStop breaks.
            mView.postDelayed(this, 4000);
        }
    };

    private void refreshAllData(Map<Integer, SolarSignalAnalog> allData) {
        mAllList.clear();
        // Keys 0x36, 0x00, 0x13, 0x14 and 0x16 (54, 0, 19, 20, 22); 20 and 22 are the keys the
        // overview page reads for today's and total energy. Each row joins val and unit with a
        // space, so val "12.5" with unit "A" gives "12.5 A". Every key read here and below must be
        // present, since get is dereferenced directly.
        mAllList.add(allData.get(0x0036).val + " " + allData.get(0x0036).unit);
        mAllList.add(allData.get(0x0000).val + " " + allData.get(0x0000).unit);
        mAllList.add(allData.get(0x0013).val + " " + allData.get(0x0013).unit);
        mAllList.add(allData.get(0x0014).val + " " + allData.get(0x0014).unit);
        mAllList.add(allData.get(0x0016).val + " " + allData.get(0x0016).unit);
        mAllAdapter.notifyDataSetChanged();
    }

    private void refreshBatteryData(Map<Integer, SolarSignalAnalog> batteryData) {
        mBatteryList.clear();
        // Battery rows come from keys 5, 6 and 7, then 32 and 33.
        mBatteryList.add(batteryData.get(5).val + " " + batteryData.get(5).unit);
        mBatteryList.add(batteryData.get(6).val + " " + batteryData.get(6).unit);
        mBatteryList.add(batteryData.get(7).val + " " + batteryData.get(7).unit);
        mBatteryList.add(batteryData.get(32).val + " " + batteryData.get(32).unit);
        mBatteryList.add(batteryData.get(33).val + " " + batteryData.get(33).unit);
        mBatteryAdapter.notifyDataSetChanged();
    }

    private void refreshInvData(Map<Integer, SolarSignalAnalog> invData) {
        mInvList.clear();
        // Keys are read in the order 13, 14, 12, 15, not ascending.
        mInvList.add(invData.get(13).val + " " + invData.get(13).unit);
        mInvList.add(invData.get(14).val + " " + invData.get(14).unit);
        mInvList.add(invData.get(12).val + " " + invData.get(12).unit);
        mInvList.add(invData.get(15).val + " " + invData.get(15).unit);
        mInvAdapter.notifyDataSetChanged();
    }

    private void refreshGridData(Map<Integer, SolarSignalAnalog> gridData) {
        mGridList.clear();
        // Grid rows are keys 8 to 11 in sequence.
        mGridList.add(gridData.get(8).val + " " + gridData.get(8).unit);
        mGridList.add(gridData.get(9).val + " " + gridData.get(9).unit);
        mGridList.add(gridData.get(10).val + " " + gridData.get(10).unit);
        mGridList.add(gridData.get(11).val + " " + gridData.get(11).unit);
        mGridAdapter.notifyDataSetChanged();
    }

    private void refreshPvData(Map<Integer, SolarSignalAnalog> pvData) {
        mPvList.clear();
        // PV rows take keys 16–18 and then 51–53. Key 18 is also the overview's main line.
        mPvList.add(pvData.get(16).val + " " + pvData.get(16).unit);
        mPvList.add(pvData.get(17).val + " " + pvData.get(17).unit);
        mPvList.add(pvData.get(18).val + " " + pvData.get(18).unit);
        mPvList.add(pvData.get(51).val + " " + pvData.get(51).unit);
        mPvList.add(pvData.get(52).val + " " + pvData.get(52).unit);
        mPvList.add(pvData.get(53).val + " " + pvData.get(53).unit);
        mPvAdapter.notifyDataSetChanged();
    }

    private void refreshLoadData(Map<Integer, SolarSignalAnalog> loadData) {
        mLoadList.clear();
        // Load rows read keys 24, 25, 27, 26, 28, with 27 placed before 26.
        mLoadList.add(loadData.get(24).val + " " + loadData.get(24).unit);
        mLoadList.add(loadData.get(25).val + " " + loadData.get(25).unit);
        mLoadList.add(loadData.get(27).val + " " + loadData.get(27).unit);
        mLoadList.add(loadData.get(26).val + " " + loadData.get(26).unit);
        mLoadList.add(loadData.get(28).val + " " + loadData.get(28).unit);
        mLoadAdapter.notifyDataSetChanged();
    }

}
