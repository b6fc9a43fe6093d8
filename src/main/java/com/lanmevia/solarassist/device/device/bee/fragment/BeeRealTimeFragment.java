/*
 * Lists each non-reserved entry of the current device's fSignal04 map as a name row with a value
 * beside it. setupView builds the name list once and hands it to the adapter together with a value
 * list that starts empty. From 1500 ms after onStart until onStop, a runnable refills that value
 * list every 4000 ms and notifies the adapter. Both passes walk values() in the same way and skip
 * the same reserved entries, so index i of names and values refers to the same signal.
 */
package com.lanmevia.solarassist.device.device.bee.fragment;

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

/**
 * 功能：实时数据-所有数据项
 */

public class BeeRealTimeFragment extends Fragment {

    private View mView;
    private Context mContext;
    private List<String> mValueList;
    private RealTimeDataAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_bee_realtime, container, false);
        mContext = getActivity();
        setupView();
        return mView;
    }

    /**
     * 初始化View
     */
    private void setupView() {

        ListView mListView = (ListView) mView.findViewById(R.id.listview_grid);
        List<String> nameList = new ArrayList<>();
        // Get data names from the current device
        Map<Integer,SolarSignalAnalog> mSolarSignalList = DeviceManager.getInstance().getDevice().fSignal04;
        for (SolarSignalAnalog item: mSolarSignalList.values()) {
            if (item.isReserve) {
                continue;
            }
            nameList.add(item.name);
        }

        // The size argument is only a capacity hint; the list stays empty until the first refresh
        // fills it.
        mValueList = new ArrayList<>(nameList.size());
        mAdapter = new RealTimeDataAdapter(mContext, mValueList, nameList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        mView.removeCallbacks(SolarRefreshData);
    }

    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            Map<Integer,SolarSignalAnalog> mSolarSignalList = DeviceManager.getInstance().getDevice().fSignal04;
            // Cleared and refilled in place rather than replaced, because this is the instance
            // passed to the adapter's constructor.
            mValueList.clear();
            for (SolarSignalAnalog item : mSolarSignalList.values()) {
                if (item.isReserve) {
                    continue;
                }
                // Each value is shown as val, a space and unit; for example "230.1" with "V"
                // becomes "230.1 V".
                mValueList.add(item.val + " " + item.unit);
            }
            mAdapter.notifyDataSetChanged();
            mView.postDelayed(this, 4000);
        }
    };
}
