/*
 * Shows the EA900 real-time values as a list and keeps it updated while the fragment is started.
 * The list starts with one blank value per name in the device_ea900_realtime array. A
 * self-reposting Runnable first runs 1.5 s after onStart, then every 4 s it reads the current
 * device's fSignal04 map, rebuilds the value list and notifies the adapter. onStop removes the
 * pending Runnable, which ends the chain.
 */
package com.lanmevia.solarassist.device.device.ea900.fragment;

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

public class Ea900RealTimeFragment extends Fragment {

    private View mView;
    private Context mContext;

    private String[] aAllNames;
    /**
     * Holds the display strings, one per row; the adapter is built on this same list object, so it
     * is cleared and refilled in place and never replaced.
     */
    private List<String> mAllList;

    private RealTimeDataAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView must be set before setupView runs, because setupView looks up the ListView inside
        // it.
        mView = inflater.inflate(R.layout.fragment_ea900_realtime, container, false);
        mContext = getActivity();
        setupView();
        return mView;
    }

    private void setupView() {

        ListView listView = (ListView) mView.findViewById(R.id.listview_grid);

        aAllNames = getResources().getStringArray(R.array.device_ea900_realtime);

        mAllList = new ArrayList<>();
        // Adds one empty string per name so every row exists, with a blank value, until the first
        // refresh.
        assignListData(aAllNames, mAllList);

        mAdapter = new RealTimeDataAdapter(mContext, mAllList, aAllNames);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh waits 1.5 s, and later ones are scheduled by the Runnable itself.
        // View.postDelayed runs it on the UI thread, so the list and adapter are only touched
        // there.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The Runnable reposts itself, so without this removal the updates would keep running
        // while the fragment is stopped; it must be the same instance that was posted.
        mView.removeCallbacks(SolarRefreshData);
    }

    private void assignListData(String[] array, List<String> list) {
        for (int i = 0; i < array.length; i++) {
            list.add("");
        }
    }

    /**
     * Reads the device map again on each run, so it follows whatever DeviceManager returns at that
     * time, and then schedules itself again in 4000 ms.
     */
    private Runnable SolarRefreshData = new Runnable() {

        @Override
        public void run() {
            Map<Integer, SolarSignalAnalog> mMap;
            mMap = DeviceManager.getInstance().getDevice().fSignal04;
            refreshAllData(mMap);
            mView.postDelayed(this, 1000 * 4);
        }
    };

    /**
     * Rebuilds the 54 row values in a fixed key order that skips keys 9-11, 21-23, 33-35, 48, 50,
     * 52, 58-60, 62, 68 and 69. Each entry is "val unit", so val "230.5" with unit "V" gives
     * "230.5 V". Every listed key must be in the map, or get returns null and reading val throws.
     * The row position follows the add order, so change this key order together with the names
     * array.
     */
    private void refreshAllData(Map<Integer, SolarSignalAnalog> mMap) {
        mAllList.clear();
        mAllList.add(String.format("%s %s", mMap.get(0).val, mMap.get(0).unit));
        mAllList.add(String.format("%s %s", mMap.get(1).val, mMap.get(1).unit));
        mAllList.add(String.format("%s %s", mMap.get(2).val, mMap.get(2).unit));
        mAllList.add(String.format("%s %s", mMap.get(3).val, mMap.get(3).unit));
        mAllList.add(String.format("%s %s", mMap.get(4).val, mMap.get(4).unit));
        mAllList.add(String.format("%s %s", mMap.get(5).val, mMap.get(5).unit));
        mAllList.add(String.format("%s %s", mMap.get(6).val, mMap.get(6).unit));
        mAllList.add(String.format("%s %s", mMap.get(7).val, mMap.get(7).unit));
        mAllList.add(String.format("%s %s", mMap.get(8).val, mMap.get(8).unit));
        mAllList.add(String.format("%s %s", mMap.get(12).val, mMap.get(12).unit));
        mAllList.add(String.format("%s %s", mMap.get(13).val, mMap.get(13).unit));
        mAllList.add(String.format("%s %s", mMap.get(14).val, mMap.get(14).unit));
        mAllList.add(String.format("%s %s", mMap.get(15).val, mMap.get(15).unit));
        mAllList.add(String.format("%s %s", mMap.get(16).val, mMap.get(16).unit));
        mAllList.add(String.format("%s %s", mMap.get(17).val, mMap.get(17).unit));
        mAllList.add(String.format("%s %s", mMap.get(18).val, mMap.get(18).unit));
        mAllList.add(String.format("%s %s", mMap.get(19).val, mMap.get(19).unit));
        mAllList.add(String.format("%s %s", mMap.get(20).val, mMap.get(20).unit));
        mAllList.add(String.format("%s %s", mMap.get(24).val, mMap.get(24).unit));
        mAllList.add(String.format("%s %s", mMap.get(25).val, mMap.get(25).unit));
        mAllList.add(String.format("%s %s", mMap.get(26).val, mMap.get(26).unit));
        mAllList.add(String.format("%s %s", mMap.get(27).val, mMap.get(27).unit));
        mAllList.add(String.format("%s %s", mMap.get(28).val, mMap.get(28).unit));
        mAllList.add(String.format("%s %s", mMap.get(29).val, mMap.get(29).unit));
        mAllList.add(String.format("%s %s", mMap.get(30).val, mMap.get(30).unit));
        mAllList.add(String.format("%s %s", mMap.get(31).val, mMap.get(31).unit));
        mAllList.add(String.format("%s %s", mMap.get(32).val, mMap.get(32).unit));
        mAllList.add(String.format("%s %s", mMap.get(36).val, mMap.get(36).unit));
        mAllList.add(String.format("%s %s", mMap.get(37).val, mMap.get(37).unit));
        mAllList.add(String.format("%s %s", mMap.get(38).val, mMap.get(38).unit));
        mAllList.add(String.format("%s %s", mMap.get(39).val, mMap.get(39).unit));
        mAllList.add(String.format("%s %s", mMap.get(40).val, mMap.get(40).unit));
        mAllList.add(String.format("%s %s", mMap.get(41).val, mMap.get(41).unit));
        mAllList.add(String.format("%s %s", mMap.get(42).val, mMap.get(42).unit));
        mAllList.add(String.format("%s %s", mMap.get(43).val, mMap.get(43).unit));
        mAllList.add(String.format("%s %s", mMap.get(44).val, mMap.get(44).unit));
        mAllList.add(String.format("%s %s", mMap.get(45).val, mMap.get(45).unit));
        mAllList.add(String.format("%s %s", mMap.get(46).val, mMap.get(46).unit));
        mAllList.add(String.format("%s %s", mMap.get(47).val, mMap.get(47).unit));
        mAllList.add(String.format("%s %s", mMap.get(49).val, mMap.get(49).unit));
        mAllList.add(String.format("%s %s", mMap.get(51).val, mMap.get(51).unit));
        mAllList.add(String.format("%s %s", mMap.get(53).val, mMap.get(53).unit));
        mAllList.add(String.format("%s %s", mMap.get(54).val, mMap.get(54).unit));
        mAllList.add(String.format("%s %s", mMap.get(55).val, mMap.get(55).unit));
        mAllList.add(String.format("%s %s", mMap.get(56).val, mMap.get(56).unit));
        mAllList.add(String.format("%s %s", mMap.get(57).val, mMap.get(57).unit));
        mAllList.add(String.format("%s %s", mMap.get(61).val, mMap.get(61).unit));
        mAllList.add(String.format("%s %s", mMap.get(63).val, mMap.get(63).unit));
        mAllList.add(String.format("%s %s", mMap.get(64).val, mMap.get(64).unit));
        mAllList.add(String.format("%s %s", mMap.get(65).val, mMap.get(65).unit));
        mAllList.add(String.format("%s %s", mMap.get(66).val, mMap.get(66).unit));
        mAllList.add(String.format("%s %s", mMap.get(67).val, mMap.get(67).unit));
        mAllList.add(String.format("%s %s", mMap.get(70).val, mMap.get(70).unit));
        mAllList.add(String.format("%s %s", mMap.get(71).val, mMap.get(71).unit));
        // Tells the ListView to redraw from the rebuilt list.
        mAdapter.notifyDataSetChanged();
    }

}
