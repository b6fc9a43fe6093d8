/*
 * Shows a device's live readings in five read-only lists: state signals, PV, MPPT, boost and
 * system. Each list pairs a label array with a RealTimeDataAdapter over a list of value strings.
 * onCreateView builds the lists with blank placeholders. onStart schedules SolarRefreshData, which
 * reads the current device from DeviceManager and refills every value list from the analog map
 * fSignal04 and the digital map fSignal02. It then notifies each adapter and posts itself again
 * until onStop removes it.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.fragment;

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
import com.lanmevia.solarassist.device.model.SolarSignalDigital;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * kmt-cb 的实时数据fragment
 *
 */
public class KMTCBRealTimeFragment extends Fragment {

    private View mView;
    private Context mContext;
    /**
     * The refresh clears and refills these same list objects, then notifies the adapter built on
     * each one. Each list's length must keep matching its label array: 6, 16, 2, 16, and one per
     * shown digital signal.
     */
    private List<String> mSystemValue;
    private List<String> mPvValue;
    private List<String> mMpptValue;
    private List<String> mBoostValue;
    private List<String> mStateValue;

    private RealTimeDataAdapter adapterMppt;
    private RealTimeDataAdapter adapterPv;
    private RealTimeDataAdapter adapterBoost;
    private RealTimeDataAdapter adapterSystem;
    private RealTimeDataAdapter mAdapterState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_box_realtime, container, false);
        mContext = getActivity();

        setupView();
        return mView;
    }

    //初始化各列表控件
    private void setupView() {

        initStateSignalList();

        initPVList();

        initMPPTList();

        initBoostList();

        initSystemInfoList();
    }


    /**
     * 系统信息列表，禁用
     */
    private void initSystemInfoList() {
        ListView listview = (ListView) mView.findViewById(R.id.fragment_box_system);

        mSystemValue = new ArrayList<>();
        // Six blank rows, so the list shows every label before the first refresh. The refresh
        // later adds four values with units (keys 0x22 to 0x25) plus two bare values (keys 65 and
        // 66), so the count stays at 6.
        for (int i = 0; i < 6; i++)
            mSystemValue.add("");

        String[] realtimeGroupPV = getResources().getStringArray(R.array.eakmtcb_realtime_group_system);
        adapterSystem = new RealTimeDataAdapter(mContext, mSystemValue, realtimeGroupPV);

        View headerView = HeaderView.listHeaderView(mContext, listview, mContext.getResources().getString(R.string.fragment_system));
        // The header is added before setAdapter, which older ListView versions required.
        listview.addHeaderView(headerView);
        listview.setAdapter(adapterSystem);
        // Disabled so the rows ignore touches; the height is then fixed from the rows the adapter
        // now supplies.
        listview.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(listview);

    }

    private void initPVList() {
        ListView listview = (ListView) mView.findViewById(R.id.fragment_box_pv);

        mPvValue = new ArrayList<>();
        // Sixteen placeholders, matching the refresh keys 0x0c through 0x1b.
        for (int i = 0; i < 16; i++)
            mPvValue.add("");

        String[] realtimeGroupPV = getResources().getStringArray(R.array.eakmtcb_realtime_group_16pv);
        adapterPv = new RealTimeDataAdapter(mContext, mPvValue, realtimeGroupPV);

        View headerView = HeaderView.listHeaderView(mContext, listview, mContext.getResources().getString(R.string.fragment_pv));
        listview.addHeaderView(headerView);
        listview.setAdapter(adapterPv);
        listview.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(listview);

    }

    /**
     * 初始化mppt列表控件，禁用滑动
     */
    private void initMPPTList() {
        ListView listview = (ListView) mView.findViewById(R.id.fragment_box_mppt);

        mMpptValue = new ArrayList<>();
        // Two placeholders, matching the refresh keys 0x1c and 0x1d.
        for (int i = 0; i < 2; i++)
            mMpptValue.add("");

        String[] realtimeGroupBoost = getResources().getStringArray(R.array.eakmtcb_realtime_group_mppt);
        adapterMppt = new RealTimeDataAdapter(mContext, mMpptValue, realtimeGroupBoost);

        View headerView = HeaderView.listHeaderView(mContext, listview, mContext.getResources().getString(R.string.fragment_mppt));
        listview.addHeaderView(headerView);
        listview.setAdapter(adapterMppt);
        listview.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(listview);
    }

    private void initBoostList() {
        ListView listview = (ListView) mView.findViewById(R.id.fragment_box_boost);

        mBoostValue = new ArrayList<>();
        // Sixteen placeholders: the refresh adds 12 values from keys 0x00 to 0x0b, then 4 from
        // keys 0x1e to 0x21.
        for (int i = 0; i < 16; i++)
            mBoostValue.add("");

        String[] realtimeGroupBoost = getResources().getStringArray(R.array.eakmtcb_realtime_group_boost);
        adapterBoost = new RealTimeDataAdapter(mContext, mBoostValue, realtimeGroupBoost);

        View headerView = HeaderView.listHeaderView(mContext, listview, mContext.getResources().getString(R.string.fragment_boost));
        listview.addHeaderView(headerView);
        listview.setAdapter(adapterBoost);
        listview.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(listview);
    }

    /**
     * 初始化状态量列表控件，禁用滑动
     */
    private void initStateSignalList() {
        // DeviceManager must already hold a device when the view is created, because its digital
        // map supplies this list's labels.
        SolarDevice device = DeviceManager.getInstance().getDevice();

        ListView listview = (ListView) mView.findViewById(R.id.fragment_box_state);

        View headerView = HeaderView.listHeaderView(mContext, listview, mContext.getResources().getString(R.string.fragment_quantity));
        listview.addHeaderView(headerView);

        List<String> items = new ArrayList<>();
        // Only signals that are neither reserve nor alert become rows, so the row count depends on
        // the device. For example, 10 entries with 3 flagged give 7 rows.
        for (SolarSignalDigital signalDigital : device.fSignal02.values()) {
            if (!signalDigital.isReserve && !signalDigital.isAlert) {
                items.add(signalDigital.name);
            }
        }

        String[] itemStr = new String[items.size()];
        items.toArray(itemStr);

        // Collections.nCopies returns an immutable list, so it is wrapped in an ArrayList that the
        // refresh can update with set.
        mStateValue = new ArrayList<>(Collections.nCopies(itemStr.length, ""));
        mAdapterState = new RealTimeDataAdapter(mContext, mStateValue, itemStr);
        listview.setAdapter(mAdapterState);
        listview.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(listview);
    }


    /**
     * 固定延时刷新数据
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            SolarDevice device = DeviceManager.getInstance().getDevice();
            Map<Integer, SolarSignalAnalog> signalMap = device.fSignal04;

            mSystemValue.clear();
            for (int i = 0x22; i < 0x26; i++) {

                // Every key read here must exist in fSignal04; otherwise get returns null and the
                // run throws before it can post itself again.
                mSystemValue.add(signalMap.get(i).val + " " + signalMap.get(i).unit);
            }
            // Keys 65 and 66 are shown as the bare value, with no unit appended.
            mSystemValue.add(signalMap.get(65).val);
            mSystemValue.add(signalMap.get(66).val);
            adapterSystem.notifyDataSetChanged();

            mMpptValue.clear();
            for (int i = 0x1c; i < 0x1e; i++) {

                mMpptValue.add(signalMap.get(i).val + " " + signalMap.get(i).unit);
            }
            adapterMppt.notifyDataSetChanged();

            mPvValue.clear();
            for (int i = 0xc; i < 0x1c; i++) {

                mPvValue.add(signalMap.get(i).val + " " + signalMap.get(i).unit);
            }
            adapterPv.notifyDataSetChanged();

            mBoostValue.clear();
            for (int i = 0x0; i < 0xc; i++) {

                mBoostValue.add(signalMap.get(i).val + " " + signalMap.get(i).unit);
            }
            for (int i = 0x1e; i < 0x22; i++) {

                mBoostValue.add(signalMap.get(i).val + " " + signalMap.get(i).unit);
            }
            adapterBoost.notifyDataSetChanged();

            int num = 0;
            // Applies the same filter in the same iteration order as initStateSignalList, so num
            // counts shown rows and each text lands at its label's index. This holds only while
            // the filtered entries of fSignal02 are unchanged since the view was built.
            for (SolarSignalDigital signalDigital : device.fSignal02.values()) {
                if (!signalDigital.isReserve && !signalDigital.isAlert) {
                    String text;
                    // A realValue of 0 shows v0; any other value shows v1.
                    if (signalDigital.realValue == 0) {
                        text = signalDigital.v0;
                    } else {
                        text = signalDigital.v1;
                    }

                    mStateValue.set(num, text);
                    num++;
                }
            }
            // The run then posts itself again on mView 4000 ms later, so it keeps repeating until
            // it is removed.
            mAdapterState.notifyDataSetChanged();

            //表示延迟4000毫秒后自己执行
            mView.postDelayed(this, 4000);
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1500 ms after start; after that it repeats every 4000 ms.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending callback ends the loop, because run only posts again when it
        // actually executes.
        mView.removeCallbacks(SolarRefreshData);
    }

}
