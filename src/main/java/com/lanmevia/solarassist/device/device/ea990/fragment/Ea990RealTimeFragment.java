/*
 * Shows EA990 real-time readings as a list whose labels come from the device_ea990_realtime string
 * array. The list starts with one blank value per label. Once the fragment is started, a Runnable
 * posted on the root view reads the current device's fSignal04 map after 1.5 seconds and again
 * every 4 seconds, rebuilds the value list and notifies the adapter. onStop removes the pending
 * Runnable, so polling only runs between onStart and onStop, and onCreateView must have set mView
 * before onStart posts to it.
 */
package com.lanmevia.solarassist.device.device.ea990.fragment;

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
 * 说明:EA990 实时数据界面
 */

public class Ea990RealTimeFragment extends Fragment {
    /**
     * Root view, also used as the host that the refresh Runnable is posted to.
     */
    private View mView;
    private Context mContext;

    private RealTimeDataAdapter mAdapter;

    /**
     * Labels and values are matched by index, so mAllList must keep the same length and order as
     * aAllNames.
     */
    private String[] aAllNames;
    private List<String> mAllList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea990_realtime, container, false);
        // mContext is the host activity, which is handed to the adapter as its Context.
        mContext = getActivity();
        setupView();
        return mView;
    }

    private void setupView() {
        ListView mListView = (ListView) mView.findViewById(R.id.listview_grid);

        aAllNames = getResources().getStringArray(R.array.device_ea990_realtime);
        mAllList = new ArrayList<>();

        assignListData(aAllNames, mAllList);

        mAdapter = new RealTimeDataAdapter(mContext, mAllList, aAllNames);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first read waits 1.5 seconds; later reads are rescheduled from run itself.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This works because run reposts the same instance, this being SolarRefreshData, so one
        // call cancels whichever post is pending.
        mView.removeCallbacks(SolarRefreshData);
    }

    /**
     * Seeds one empty string per label so every row shows blank before the first refresh; only the
     * length of aData is used, not its values.
     */
    private void assignListData(String[] aData, List<String> list) {
        for (int i = 0; i < aData.length; i++) {
            list.add("");
        }
    }

    /**
     * Rebuilds all 54 values as "val unit", so a val of "230" with a unit of "V" gives "230 V".
     * Only selected keys are used; 9 to 11, 21 to 23, 33 to 35, 48, 50, 52, 58 to 60, 62, 68 and
     * 69 are skipped. The position of each add is the row it fills, and a key absent from the map
     * throws NullPointerException.
     */
    private void refreshAllData(Map<Integer, SolarSignalAnalog> signal04) {
        mAllList.clear();

        mAllList.add(signal04.get(0).val + " " + signal04.get(0).unit);
        mAllList.add(signal04.get(1).val + " " + signal04.get(1).unit);
        mAllList.add(signal04.get(2).val + " " + signal04.get(2).unit);
        mAllList.add(signal04.get(3).val + " " + signal04.get(3).unit);
        mAllList.add(signal04.get(4).val + " " + signal04.get(4).unit);
        mAllList.add(signal04.get(5).val + " " + signal04.get(5).unit);
        mAllList.add(signal04.get(6).val + " " + signal04.get(6).unit);
        mAllList.add(signal04.get(7).val + " " + signal04.get(7).unit);
        mAllList.add(signal04.get(8).val + " " + signal04.get(8).unit);
        mAllList.add(signal04.get(12).val + " " + signal04.get(12).unit);
        mAllList.add(signal04.get(13).val + " " + signal04.get(13).unit);
        mAllList.add(signal04.get(14).val + " " + signal04.get(14).unit);
        mAllList.add(signal04.get(15).val + " " + signal04.get(15).unit);
        mAllList.add(signal04.get(16).val + " " + signal04.get(16).unit);
        mAllList.add(signal04.get(17).val + " " + signal04.get(17).unit);
        mAllList.add(signal04.get(18).val + " " + signal04.get(18).unit);
        mAllList.add(signal04.get(19).val + " " + signal04.get(19).unit);
        mAllList.add(signal04.get(20).val + " " + signal04.get(20).unit);
        mAllList.add(signal04.get(24).val + " " + signal04.get(24).unit);
        mAllList.add(signal04.get(25).val + " " + signal04.get(25).unit);
        mAllList.add(signal04.get(26).val + " " + signal04.get(26).unit);
        mAllList.add(signal04.get(27).val + " " + signal04.get(27).unit);
        mAllList.add(signal04.get(28).val + " " + signal04.get(28).unit);
        mAllList.add(signal04.get(29).val + " " + signal04.get(29).unit);
        mAllList.add(signal04.get(30).val + " " + signal04.get(30).unit);
        mAllList.add(signal04.get(31).val + " " + signal04.get(31).unit);
        mAllList.add(signal04.get(32).val + " " + signal04.get(32).unit);
        mAllList.add(signal04.get(36).val + " " + signal04.get(36).unit);
        mAllList.add(signal04.get(37).val + " " + signal04.get(37).unit);
        mAllList.add(signal04.get(38).val + " " + signal04.get(38).unit);
        mAllList.add(signal04.get(39).val + " " + signal04.get(39).unit);
        mAllList.add(signal04.get(40).val + " " + signal04.get(40).unit);
        mAllList.add(signal04.get(41).val + " " + signal04.get(41).unit);
        mAllList.add(signal04.get(42).val + " " + signal04.get(42).unit);
        mAllList.add(signal04.get(43).val + " " + signal04.get(43).unit);
        mAllList.add(signal04.get(44).val + " " + signal04.get(44).unit);
        mAllList.add(signal04.get(45).val + " " + signal04.get(45).unit);
        mAllList.add(signal04.get(46).val + " " + signal04.get(46).unit);
        mAllList.add(signal04.get(47).val + " " + signal04.get(47).unit);
        mAllList.add(signal04.get(49).val + " " + signal04.get(49).unit);
        mAllList.add(signal04.get(51).val + " " + signal04.get(51).unit);
        mAllList.add(signal04.get(53).val + " " + signal04.get(53).unit);
        mAllList.add(signal04.get(54).val + " " + signal04.get(54).unit);
        mAllList.add(signal04.get(55).val + " " + signal04.get(55).unit);
        mAllList.add(signal04.get(56).val + " " + signal04.get(56).unit);
        mAllList.add(signal04.get(57).val + " " + signal04.get(57).unit);
        mAllList.add(signal04.get(61).val + " " + signal04.get(61).unit);
        mAllList.add(signal04.get(63).val + " " + signal04.get(63).unit);
        mAllList.add(signal04.get(64).val + " " + signal04.get(64).unit);
        mAllList.add(signal04.get(65).val + " " + signal04.get(65).unit);
        mAllList.add(signal04.get(66).val + " " + signal04.get(66).unit);
        mAllList.add(signal04.get(67).val + " " + signal04.get(67).unit);
        mAllList.add(signal04.get(70).val + " " + signal04.get(70).unit);
        mAllList.add(signal04.get(71).val + " " + signal04.get(71).unit);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread through View.postDelayed. It fetches the map from the shared
     * DeviceManager device on every run instead of holding it, then reschedules itself 4 seconds
     * later.
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            Map<Integer, SolarSignalAnalog> signal04 = DeviceManager.getInstance().getDevice().fSignal04;
            refreshAllData(signal04);
            mView.postDelayed(this, 4000);
        }
    };
}
