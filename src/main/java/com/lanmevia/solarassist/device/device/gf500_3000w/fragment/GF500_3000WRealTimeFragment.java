/*
 * Shows live device readings in six read-only lists and refreshes them on a timer while the
 * fragment is started. onCreateView inflates the layout and builds each list from a string array
 * of row labels, a value list held in a field and an adapter. onStart posts the SolarRefreshData
 * Runnable, which rebuilds every value list from the fSignal04 map of DeviceManager's current
 * device, notifies each adapter and then reposts itself. onStop cancels that Runnable, and the
 * cycle relies on onCreateView having set mView and the six lists before onStart runs.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.fragment;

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

public class GF500_3000WRealTimeFragment extends Fragment {

    private Context mContext;
    private View mView;

    /**
     * Each adapter is given its value list when it is built, and the refresh clears and refills
     * that same list object before calling notifyDataSetChanged rather than replacing it.
     */
    private RealTimeDataAdapter mACAdapter;
    private RealTimeDataAdapter mPVAdapter;
    private RealTimeDataAdapter mBPAdapter;
    private RealTimeDataAdapter mIPAdapter;
    private RealTimeDataAdapter mBTAdapter;
    private RealTimeDataAdapter mCPAdapter;
    /**
     * Each value list holds one display string per row, in the order SolarRefreshData adds them.
     */
    private List<String> mACValue;
    private List<String> mPVValue;
    private List<String> mBPValue;
    private List<String> mIPValue;
    private List<String> mBTValue;
    private List<String> mCPValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_gf500_3000w_realtime,container,false);
        // Used for the adapters, the header views and the resource lookups in the init methods.
        mContext=getActivity();
        setupView();
        return mView;
    }

    /**
     * All six init methods must finish before onStart, since the refresh writes to every value
     * list and adapter.
     */
    private void setupView() {
        initACList();
        initPVList();
        initBPList();
        initIPList();
        initBTList();
        initCPList();
    }

    private void initACList(){
        ListView acList = (ListView)mView.findViewById(R.id.fragment_ac);
        String[] strings = getResources().getStringArray(R.array.gf500_3000w_ac);
        // Pre-filled with one empty string per label, so the list shows a blank value on every row
        // until the first refresh; a three-label array gives three blank values.
        mACValue = new ArrayList<>(strings.length);
        for(int i=0;i<strings.length;i++)mACValue.add("");
        mACAdapter = new RealTimeDataAdapter(mContext, mACValue,strings);
        // The header is added before setAdapter, which older ListView versions require.
        acList.addHeaderView(HeaderView.listHeaderView(mContext, acList, mContext.getResources().getString(R.string.gf_ac)));
        acList.setAdapter(mACAdapter);
        // Disabled so rows cannot be tapped or selected; the list only displays values.
        acList.setEnabled(false);
        // Called last, so the header and the adapter are already attached when the height is
        // worked out.
        ListViewUtil.setListViewHeightBasedOnChildren(acList);
    }

    private void initPVList(){
        ListView pvList = (ListView)mView.findViewById(R.id.fragment_pv);
        String[] strings = getResources().getStringArray(R.array.gf500_3000w_pv);
        mPVValue = new ArrayList<>(strings.length);
        for(int i=0;i<strings.length;i++)mPVValue.add("");
        mPVAdapter = new RealTimeDataAdapter(mContext, mPVValue,strings);
        pvList.addHeaderView(HeaderView.listHeaderView(mContext, pvList, mContext.getResources().getString(R.string.gf_pv)));
        pvList.setAdapter(mPVAdapter);
        pvList.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(pvList);
    }

    private void initBPList(){
        // Same steps as initACList, applied to the bypass list and the bp label array; the input,
        // battery and complete lists below follow the same pattern.
        ListView bpList = (ListView)mView.findViewById(R.id.fragment_bypass);
        String[] strings = getResources().getStringArray(R.array.gf500_3000w_bp);
        mBPValue = new ArrayList<>(strings.length);
        for(int i=0;i<strings.length;i++)mBPValue.add("");
        mBPAdapter = new RealTimeDataAdapter(mContext,mBPValue,strings);
        bpList.addHeaderView(HeaderView.listHeaderView(mContext, bpList, mContext.getResources().getString(R.string.gf_bp)));
        bpList.setAdapter(mBPAdapter);
        bpList.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(bpList);
    }

    private void initIPList(){
        ListView ipList = (ListView)mView.findViewById(R.id.fragment_input);
        String[] strings = getResources().getStringArray(R.array.gf500_3000w_ip);
        mIPValue = new ArrayList<>(strings.length);
        for(int i=0;i<strings.length;i++)mIPValue.add("");
        mIPAdapter = new RealTimeDataAdapter(mContext,mIPValue,strings);
        ipList.addHeaderView(HeaderView.listHeaderView(mContext, ipList, mContext.getResources().getString(R.string.gf_ip)));
        ipList.setAdapter(mIPAdapter);
        ipList.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(ipList);
    }

    private void initBTList(){
        ListView btList = (ListView)mView.findViewById(R.id.fragment_battery);
        String[] strings = getResources().getStringArray(R.array.gf500_3000w_bt);
        mBTValue = new ArrayList<>(strings.length);
        for(int i=0;i<strings.length;i++)mBTValue.add("");
        mBTAdapter = new RealTimeDataAdapter(mContext,mBTValue,strings);
        btList.addHeaderView(HeaderView.listHeaderView(mContext, btList, mContext.getResources().getString(R.string.gf_bt)));
        btList.setAdapter(mBTAdapter);
        btList.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(btList);
    }

    private void initCPList(){
        ListView cpList = (ListView)mView.findViewById(R.id.fragment_complete);
        String[] strings = getResources().getStringArray(R.array.gf500_3000w_cp);
        mCPValue = new ArrayList<>(strings.length);
        for(int i=0;i<strings.length;i++)mCPValue.add("");
        mCPAdapter = new RealTimeDataAdapter(mContext,mCPValue,strings);
        cpList.addHeaderView(HeaderView.listHeaderView(mContext, cpList, mContext.getResources().getString(R.string.gf_cp)));
        cpList.setAdapter(mCPAdapter);
        cpList.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(cpList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1500 ms after start, and the Runnable then reposts itself every
        // 4000 ms, so this single post starts the whole cycle.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending post so no refresh runs while the fragment is stopped; the next
        // onStart begins a new cycle.
        mView.removeCallbacks(SolarRefreshData);
    }

    /**
     * View.postDelayed runs this on the main thread, so it can change the lists and adapters
     * directly.
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            // Every key read below must be present in the map, because get returns null for a
            // missing key and the following .val access would throw.
            Map<Integer, SolarSignalAnalog> fSignal06 = DeviceManager.getInstance().getDevice().fSignal04;
            mACValue.clear();
            // Each row is built as val, a space and then unit; for example, a val of 230 with a
            // unit of V gives the text "230 V".
            mACValue.add(fSignal06.get(7).val + " " + fSignal06.get(7).unit);
            mACValue.add(fSignal06.get(1).val + " " + fSignal06.get(1).unit);
            mACAdapter.notifyDataSetChanged();
            mPVValue.clear();
            mPVValue.add(fSignal06.get(129).val + " " + fSignal06.get(129).unit);
            mPVValue.add(fSignal06.get(131).val + " " + fSignal06.get(131).unit);
            mPVValue.add(fSignal06.get(132).val + " " + fSignal06.get(132).unit);
            mPVValue.add(fSignal06.get(134).val + " " + fSignal06.get(134).unit);
            // This row shows the value followed only by a space, with no unit.
            mPVValue.add(fSignal06.get(143).val + " ");
            mPVAdapter.notifyDataSetChanged();
            mBPValue.clear();
            mBPValue.add(fSignal06.get(20).val + " " + fSignal06.get(20).unit);
            mBPValue.add(fSignal06.get(11).val + " " + fSignal06.get(11).unit);
            mBPAdapter.notifyDataSetChanged();
            mIPValue.clear();
            mIPValue.add(fSignal06.get(32).val + " " + fSignal06.get(32).unit);
            mIPValue.add(fSignal06.get(26).val + " " + fSignal06.get(26).unit);
            mIPValue.add(fSignal06.get(35).val + " " + fSignal06.get(35).unit);
            mIPValue.add(fSignal06.get(38).val + " " + fSignal06.get(38).unit);
            mIPValue.add(fSignal06.get(41).val + " " + fSignal06.get(41).unit);
            mIPValue.add(fSignal06.get(114).val + " " + fSignal06.get(114).unit);
            mIPAdapter.notifyDataSetChanged();
            mBTValue.clear();
            mBTValue.add(fSignal06.get(47).val + " " + fSignal06.get(47).unit);
            mBTValue.add(fSignal06.get(50).val + " " + fSignal06.get(50).unit);
            mBTValue.add(fSignal06.get(75).val + " " + fSignal06.get(75).unit);
            mBTAdapter.notifyDataSetChanged();
            mCPValue.clear();
            mCPValue.add(fSignal06.get(44).val + " " + fSignal06.get(44).unit);
            mCPValue.add(fSignal06.get(66).val + " " + fSignal06.get(66).unit);
            mCPValue.add(fSignal06.get(88).val + " " + fSignal06.get(88).unit);
            mCPAdapter.notifyDataSetChanged();
            // Reposts this same instance, which is why removeCallbacks in onStop can cancel the
            // loop.
            mView.postDelayed(this, 4000);
        }
    };
}
