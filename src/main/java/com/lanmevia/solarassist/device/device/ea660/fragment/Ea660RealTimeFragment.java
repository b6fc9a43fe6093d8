/*
 * Shows live readings in a ListView, with row names from the device_ea660_realtime array. A
 * runnable polls the current device's fSignal04 map. It is posted on the root view 1.5 seconds
 * after onStart, re-posts itself every 4 seconds and is removed in onStop.
 */
package com.lanmevia.solarassist.device.device.ea660.fragment;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ea660RealTimeFragment extends Fragment {
    private Context mContext;
    private RealTimeDataAdapter mAdapter;
    private View mView;
    private String[] aAllNames;
    /**
     * This is the same list object handed to the adapter; refreshAllData changes it in place
     * instead of replacing it.
     */
    private List<String> mAllList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea660_realtime, container, false);
        mContext = getActivity();

        setupView();
        return mView;
    }

    private void setupView() {
        ListView listView = (ListView) mView.findViewById(R.id.listview_grid);
        aAllNames = getResources().getStringArray(R.array.device_ea660_realtime);
        mAllList = new ArrayList<>();
        // Fills one empty string per name, so the list starts with the same length as the names
        // array before the first poll.
        assignListData(aAllNames, mAllList);
        mAdapter = new RealTimeDataAdapter(mContext, mAllList, aAllNames);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1500 ms after the fragment becomes visible.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The runnable re-posts itself, so without this removal polling would go on after the
        // fragment stops.
        mView.removeCallbacks(SolarRefreshData);
    }

    private void assignListData(String[] strings, List<String> listResult) {
        int listSize = strings.length;
        for (int i = 0; i < listSize; i++) {
            listResult.add("");
        }
    }

    /**
     * Rebuilds the list from keys 0 to 11 only, giving 12 rows, each written as value, space,
     * unit. For example, "12.5" and "A" give "12.5 A". A missing key throws a
     * NullPointerException.
     */
    private void refreshAllData(Map<Integer, SolarSignalAnalog> fSignal04){
        mAllList.clear();
        mAllList.add(fSignal04.get(0).val + " " + fSignal04.get(0).unit);
        mAllList.add(fSignal04.get(1).val + " " + fSignal04.get(1).unit);
        mAllList.add(fSignal04.get(2).val + " " + fSignal04.get(2).unit);
        mAllList.add(fSignal04.get(3).val + " " + fSignal04.get(3).unit);
        mAllList.add(fSignal04.get(4).val + " " + fSignal04.get(4).unit);
        mAllList.add(fSignal04.get(5).val + " " + fSignal04.get(5).unit);
        mAllList.add(fSignal04.get(6).val + " " + fSignal04.get(6).unit);
        mAllList.add(fSignal04.get(7).val + " " + fSignal04.get(7).unit);
        mAllList.add(fSignal04.get(8).val + " " + fSignal04.get(8).unit);
        mAllList.add(fSignal04.get(9).val + " " + fSignal04.get(9).unit);
        mAllList.add(fSignal04.get(10).val + " " + fSignal04.get(10).unit);
        mAllList.add(fSignal04.get(11).val + " " + fSignal04.get(11).unit);
        mAdapter.notifyDataSetChanged();
    }
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            // Fetches the device from DeviceManager on every tick, so the rows follow whichever
            // device is current at that moment.
            Map<Integer, SolarSignalAnalog> fSignal04 = DeviceManager.getInstance().getDevice().fSignal04;
            refreshAllData(fSignal04);
            // The repost comes after the refresh, so an exception in refreshAllData ends the
            // polling chain.
            mView.postDelayed(this, 4000);
        }
    };
}
