/*
 * Shows a list of live readings for the connected device and refreshes it on a timer while the
 * page is visible. onCreateView inflates the layout and creates one empty row per name in the
 * eaktf_realtime array. onStart schedules SolarRefreshData after 1.5 s; it rebuilds the row values
 * from the current device's fSignal04 map and reposts itself every 4 s on the view's handler until
 * onStop removes it. onCreateView must run before onStart, because the timer is posted through
 * mView.
 */
package com.lanmevia.solarassist.device.device.eaktf.fragment;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EAKTFRealTimeFragment extends Fragment {

    //子控件
    private View mView;

    //上下文、适配器
    private Context mContext;
    private RealTimeDataAdapter mAdapter;

    //数据源
    private String[] aAllNames;
    private List<String> mAllList;

    //定时器
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            Map<Integer,SolarSignalAnalog> map = DeviceManager.getInstance().getDevice().fSignal04;
            refreshAllData(map);

            // Reposting from inside run keeps the refresh going. The removeCallbacks call in
            // onStop is the only thing in this class that stops it.
            mView.postDelayed(this, 4000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_eaktf_realtime, container, false);
        mContext = getActivity();
        setupView();

        return mView;
    }

    private void setupView() {
        //listview
        ListView mListView = (ListView) mView.findViewById(R.id.listview_grid);

        //获取数据
        aAllNames = getResources().getStringArray(R.array.eaktf_realtime);

        //显示所有数据表
        mAllList = new ArrayList<>();
        // The placeholders give the adapter one row per name, so the list has its full size before
        // the first refresh fills in the values.
        assignListData(aAllNames, mAllList);
        mAdapter = new RealTimeDataAdapter(mContext, mAllList, aAllNames);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        //定时器启动
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();

        //定时器停止
        mView.removeCallbacks(SolarRefreshData);
    }

    private void assignListData(String[] values, List<String> uList) {
        for (int i = 0; i < values.length; i++) {
            uList.add("");
        }
    }
    /**
     * Rebuilds all 28 rows as "value unit" text in a fixed key order that skips keys 14–18, 21–23
     * and 34. This order must match the names in eaktf_realtime, and every listed key must be
     * present in the map or the read of .val fails.
     */
    private void refreshAllData(Map<Integer, SolarSignalAnalog> map) {

        // Clearing first keeps the row count at 28 on each cycle, instead of letting it grow with
        // every refresh.
        mAllList.clear();

        mAllList.add(map.get(1).val+ " " + map.get(1).unit);
        mAllList.add(map.get(2).val+ " " + map.get(2).unit);

        mAllList.add(map.get(3).val+ " " + map.get(3).unit);
        mAllList.add(map.get(4).val+ " " + map.get(4).unit);

        mAllList.add(map.get(5).val+ " " + map.get(5).unit);
        mAllList.add(map.get(6).val+ " " + map.get(6).unit);

        mAllList.add(map.get(7).val+ " " + map.get(7).unit);
        mAllList.add(map.get(8).val+ " " + map.get(8).unit);

        mAllList.add(map.get(9).val+ " " + map.get(9).unit);
        mAllList.add(map.get(10).val+ " " + map.get(10).unit);

        mAllList.add(map.get(11).val+ " " + map.get(11).unit);
        mAllList.add(map.get(12).val+ " " + map.get(12).unit);

        mAllList.add(map.get(13).val+ " " + map.get(13).unit);
        mAllList.add(map.get(19).val+ " " + map.get(19).unit);

        mAllList.add(map.get(20).val+ " " + map.get(20).unit);
        mAllList.add(map.get(24).val+ " " + map.get(24).unit);

        mAllList.add(map.get(25).val+ " " + map.get(25).unit);
        mAllList.add(map.get(26).val+ " " + map.get(26).unit);

        mAllList.add(map.get(27).val+ " " + map.get(27).unit);
        mAllList.add(map.get(28).val+ " " + map.get(28).unit);

        mAllList.add(map.get(29).val+ " " + map.get(29).unit);
        mAllList.add(map.get(30).val+ " " + map.get(30).unit);

        mAllList.add(map.get(31).val+ " " + map.get(31).unit);
        mAllList.add(map.get(32).val+ " " + map.get(32).unit);

        mAllList.add(map.get(33).val+ " " + map.get(33).unit);
        mAllList.add(map.get(35).val+ " " + map.get(35).unit);

        mAllList.add(map.get(36).val+ " " + map.get(36).unit);
        mAllList.add(map.get(37).val+ " " + map.get(37).unit);

        mAdapter.notifyDataSetChanged();
    }
}
