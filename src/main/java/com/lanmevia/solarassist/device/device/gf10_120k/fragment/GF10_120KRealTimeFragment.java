/*
 * Shows five read-only tables of live device readings (grid, bypass, output, battery side and PV)
 * and refreshes them every four seconds while the fragment is started. Each table is a ListView
 * with a header and a RealTimeDataAdapter built over a label array from resources and a parallel
 * list of value strings. onCreateView prefills every value list with blank strings so rows exist
 * before any data arrives. onStart schedules the refresh runnable and onStop cancels it. Each
 * refresh reads the device's fSignal04 map, rebuilds each list from fixed keys as "val unit"
 * strings and notifies its adapter.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.fragment;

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

public class GF10_120KRealTimeFragment extends Fragment {

    private View mView;
    private Context mContext;

    private ListView mGridListView;
    private ListView mBypassListView;
    private ListView mOutputListView;
    private ListView mBatteryListView;
    private ListView mPvListView;

    private String[] mGridNames;
    private String[] mBypassNames;
    private String[] mOutputNames;
    private String[] mBatteryNames;
    private String[] mPvNames;

    /**
     * Each list is handed to its adapter in initAdapter, and the refresh methods clear and refill
     * these same instances instead of assigning new lists, so the adapters always work on the
     * objects they were built with.
     */
    private List<String> mGridList;
    private List<String> mBypassList;
    private List<String> mOutputList;
    private List<String> mBatteryList;
    private List<String> mPvList;

    private RealTimeDataAdapter mGridAdapter;
    private RealTimeDataAdapter mBypassAdapter;
    private RealTimeDataAdapter mOutputAdapter;
    private RealTimeDataAdapter mBatteryAdapter;
    private RealTimeDataAdapter mPvAdapter;

    /**
     * Each run fetches the fSignal04 map once and passes that same map to all five refresh
     * methods. Every key they read must be present, because a missing key makes map.get return
     * null and the following .val access throws.
     */
    private Runnable SolarRefreshData = new Runnable() {//每隔4秒读取一次数据
        @Override
        public void run() {
            Map<Integer, SolarSignalAnalog> fSignal04 = DeviceManager.getInstance().getDevice().fSignal04;
            refreshGridData(fSignal04);//电网参数
            refreshBypassData(fSignal04);//旁路参数
            refreshOutputData(fSignal04);//输出参数
            refreshBatteryData(fSignal04);//电池侧参数
            refreshPvData(fSignal04);//电池板参数

            // View.postDelayed queues the runnable on the UI thread, so adapter updates happen
            // there. The delay is counted from the end of this run, so the real period is four
            // seconds plus the run time. The loop only ends when onStop removes the callback.
            mView.postDelayed(this, 4000);//4秒后再次执行this
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gf10_120k_realtime, container, false);
        mContext = getActivity();

        initView();

        return mView;
    }

    /**
     * The order matters. Names must be loaded before the lists are prefilled, since assignListData
     * sizes each list from its array. Adapters need both the lists and the arrays. Headers are
     * added before setAdapter, which older Android versions require. Heights are measured last,
     * once rows and headers exist.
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
        mGridListView = (ListView) mView.findViewById(R.id.listview_grid);
        mBypassListView = (ListView) mView.findViewById(R.id.listview_bypass);
        mOutputListView = (ListView) mView.findViewById(R.id.listview_output);
        mBatteryListView = (ListView) mView.findViewById(R.id.listview_battery);
        mPvListView = (ListView) mView.findViewById(R.id.listview_pv);
    }

    private void initNameArrays() {
        mGridNames = getResources().getStringArray(R.array.gf10_120k_grid);
        mBypassNames = getResources().getStringArray(R.array.gf10_120k_bypass);
        mOutputNames = getResources().getStringArray(R.array.gf10_120k_output);
        mBatteryNames = getResources().getStringArray(R.array.gf10_120k_battery);
        mPvNames = getResources().getStringArray(R.array.gf10_120k_pv);
    }

    private void initValueList() {
        mGridList = new ArrayList<String>();
        mBypassList = new ArrayList<String>();
        mOutputList = new ArrayList<String>();
        mBatteryList = new ArrayList<String>();
        mPvList = new ArrayList<String>();
    }

    private void initFirstListData() {
        assignListData(mGridNames, mGridList);
        assignListData(mBypassNames, mBypassList);
        assignListData(mOutputNames, mOutputList);
        assignListData(mBatteryNames, mBatteryList);
        assignListData(mPvNames, mPvList);
    }

    /**
     * Adds one empty string per label, so a 12-label array gives 12 blank rows. The value list
     * then starts with the same length and order as its labels.
     */
    private void assignListData(String[] names, List<String> list) {
        for (int i = 0; i < names.length; i++) {
            list.add("");
        }
    }

    private void initAdapter() {
        mGridAdapter = new RealTimeDataAdapter(mContext, mGridList, mGridNames);
        mBypassAdapter = new RealTimeDataAdapter(mContext, mBypassList, mBypassNames);
        mOutputAdapter = new RealTimeDataAdapter(mContext, mOutputList, mOutputNames);
        mBatteryAdapter = new RealTimeDataAdapter(mContext, mBatteryList, mBatteryNames);
        mPvAdapter = new RealTimeDataAdapter(mContext, mPvList, mPvNames);
    }

    private void addHeaderView() {
        mGridListView.addHeaderView(HeaderView.listHeaderView(mContext, mGridListView, mContext.getResources().getString(R.string.fragment_series_grid)));
        mBypassListView.addHeaderView(HeaderView.listHeaderView(mContext, mBypassListView, mContext.getResources().getString(R.string.fragment_realtime_bypass)));
        mOutputListView.addHeaderView(HeaderView.listHeaderView(mContext, mOutputListView, mContext.getResources().getString(R.string.fragment_realtime_output)));
        mBatteryListView.addHeaderView(HeaderView.listHeaderView(mContext, mBatteryListView, mContext.getResources().getString(R.string.fragment_realtime_battery_side)));
        mPvListView.addHeaderView(HeaderView.listHeaderView(mContext, mPvListView, mContext.getResources().getString(R.string.fragment_realtime_battery_pv)));
    }

    private void matchAdapter() {
        mGridListView.setAdapter(mGridAdapter);
        mBypassListView.setAdapter(mBypassAdapter);
        mOutputListView.setAdapter(mOutputAdapter);
        mBatteryListView.setAdapter(mBatteryAdapter);
        mPvListView.setAdapter(mPvAdapter);
    }

    /**
     * Each list is disabled so its rows are not clickable, and is sized to fit its header and
     * rows. The size is set only here, against the blank prefilled rows, and later refreshes do
     * not re-measure.
     */
    private void measureHeight() {
        mGridListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mGridListView);

        mBypassListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mBypassListView);

        mOutputListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mOutputListView);

        mBatteryListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mBatteryListView);

        mPvListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mPvListView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1.5 s after start. After that the runnable reposts itself every 4
        // s.
        mView.postDelayed(SolarRefreshData, 1500);//1500ms之后执行
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending callback breaks the self-reposting chain. Because of this, a later
        // onStart begins a single new chain rather than adding a second one.
        mView.removeCallbacks(SolarRefreshData);//停止Runnable
    }

    //电网参数
    private void refreshGridData(Map<Integer, SolarSignalAnalog> map) {
        // Clears and refills 12 rows in label order, each formatted as val, a space, then unit.
        // Keys come in groups of three that step by 6 (42, 48, 54), and each next group starts one
        // key higher (43, 49, 55), up to 45, 51, 57.
        mGridList.clear();

        mGridList.add(map.get(42).val + " " + map.get(42).unit);
        mGridList.add(map.get(48).val + " " + map.get(48).unit);
        mGridList.add(map.get(54).val + " " + map.get(54).unit);

        mGridList.add(map.get(43).val + " " + map.get(43).unit);
        mGridList.add(map.get(49).val + " " + map.get(49).unit);
        mGridList.add(map.get(55).val + " " + map.get(55).unit);

        mGridList.add(map.get(44).val + " " + map.get(44).unit);
        mGridList.add(map.get(50).val + " " + map.get(50).unit);
        mGridList.add(map.get(56).val + " " + map.get(56).unit);

        mGridList.add(map.get(45).val + " " + map.get(45).unit);
        mGridList.add(map.get(51).val + " " + map.get(51).unit);
        mGridList.add(map.get(57).val + " " + map.get(57).unit);

        // Notifying once after all adds redraws the list a single time with the complete set of
        // rows.
        mGridAdapter.notifyDataSetChanged();
    }

    //旁路参数
    private void refreshBypassData(Map<Integer, SolarSignalAnalog> map) {
        mBypassList.clear();

        // Four rows from keys 87, 88, 91 and 94, in the order of the bypass labels.
        mBypassList.add(map.get(87).val + " " + map.get(87).unit);
        mBypassList.add(map.get(88).val + " " + map.get(88).unit);
        mBypassList.add(map.get(91).val + " " + map.get(91).unit);
        mBypassList.add(map.get(94).val + " " + map.get(94).unit);

        mBypassAdapter.notifyDataSetChanged();
    }

    //输出参数
    private void refreshOutputData(Map<Integer, SolarSignalAnalog> map) {
        mOutputList.clear();

        // Sixteen rows. Key 63 comes first, then five groups of three that step by 6: 67/73/79
        // through 70/76/82, then 72/78/84, with 71, 77 and 83 not read.
        mOutputList.add(map.get(63).val + " " + map.get(63).unit);
        mOutputList.add(map.get(67).val + " " + map.get(67).unit);
        mOutputList.add(map.get(73).val + " " + map.get(73).unit);
        mOutputList.add(map.get(79).val + " " + map.get(79).unit);

        mOutputList.add(map.get(68).val + " " + map.get(68).unit);
        mOutputList.add(map.get(74).val + " " + map.get(74).unit);
        mOutputList.add(map.get(80).val + " " + map.get(80).unit);

        mOutputList.add(map.get(69).val + " " + map.get(69).unit);
        mOutputList.add(map.get(75).val + " " + map.get(75).unit);
        mOutputList.add(map.get(81).val + " " + map.get(81).unit);

        mOutputList.add(map.get(70).val + " " + map.get(70).unit);
        mOutputList.add(map.get(76).val + " " + map.get(76).unit);
        mOutputList.add(map.get(82).val + " " + map.get(82).unit);

        mOutputList.add(map.get(72).val + " " + map.get(72).unit);
        mOutputList.add(map.get(78).val + " " + map.get(78).unit);
        mOutputList.add(map.get(84).val + " " + map.get(84).unit);

        mOutputAdapter.notifyDataSetChanged();
    }

    //电池侧参数
    private void refreshBatteryData(Map<Integer, SolarSignalAnalog> map) {
        mBatteryList.clear();

        // Four battery-side rows from keys 20, 24, 25 and 26.
        mBatteryList.add(map.get(20).val + " " + map.get(20).unit);
        mBatteryList.add(map.get(24).val + " " + map.get(24).unit);
        mBatteryList.add(map.get(25).val + " " + map.get(25).unit);
        mBatteryList.add(map.get(26).val + " " + map.get(26).unit);

        mBatteryAdapter.notifyDataSetChanged();
    }

    //电池板参数
    private void refreshPvData(Map<Integer, SolarSignalAnalog> map) {
        mPvList.clear();

        // Six PV rows from keys 104 to 108 and then 110.
        mPvList.add(map.get(104).val + " " + map.get(104).unit);
        mPvList.add(map.get(105).val + " " + map.get(105).unit);
        mPvList.add(map.get(106).val + " " + map.get(106).unit);
        mPvList.add(map.get(107).val + " " + map.get(107).unit);
        mPvList.add(map.get(108).val + " " + map.get(108).unit);
        mPvList.add(map.get(110).val + " " + map.get(110).unit);

        mPvAdapter.notifyDataSetChanged();
    }
}
