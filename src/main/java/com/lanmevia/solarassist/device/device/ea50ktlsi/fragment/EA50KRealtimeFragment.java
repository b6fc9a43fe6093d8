/*
 * Shows live readings from the connected device in four display-only lists (machine overview, DC
 * side, inverter, grid) and refreshes them while the fragment is started. setupView builds each
 * list from a label string array and a value list of the same size filled with empty strings, so
 * the rows exist before any data arrives. onStart posts the SolarRefreshData runnable on the root
 * view after 1.5 s. The runnable rebuilds every value list from the device's fSignal04 map and
 * then reposts itself 4 s later, until onStop removes it.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.fragment;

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

/**
 * 把不同类别数据做成单独列表
 */
public class EA50KRealtimeFragment extends Fragment {

    /**
     * Host activity, taken in onCreateView before setupView runs, because the adapters and list
     * headers are built with it.
     */
    private Context mContext;
    /**
     * Root view, which also serves as the handler for posting and cancelling the refresh loop, so
     * it must be inflated before onStart posts to it.
     */
    private View mView;

    /**
     * One adapter per ListView, each pairing one of the value lists below with a label array; each
     * is notified after its list is refilled.
     */
    private RealTimeDataAdapter mAllAdapter,mDirectAdapter,mInvAdapter,mGridAdapter;
    /**
     * The adapters hold these exact list objects, so the lists are cleared and refilled in place
     * rather than replaced; assigning a new list here would leave an adapter showing the old one.
     */
    private List<String> mAllValue, mDirectValue, mInvValue, mGridValue;

    /**
     * 每4秒刷新一次全部列表数据
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            // Every key read below must be present in the map, since .val and .unit are read
            // directly; a missing key throws before the repost at the end, which ends the loop.
            // The runnable runs on the UI thread because View.postDelayed posts there, and adapter
            // notifications happen on that thread.
            Map<Integer, SolarSignalAnalog> map = DeviceManager.getInstance().getDevice().fSignal04;

            // Values are appended in a fixed order that follows the matching label array given to
            // the adapter in setupView, so reordering one without the other puts readings under
            // the wrong labels.
            mAllValue.clear();
            // The first row shows the bare value with no unit appended.
            mAllValue.add(map.get(49).val);//设备状态
            mAllValue.add(map.get(39).val + " " + map.get(39).unit);//日发电量
            mAllValue.add(map.get(40).val + " " + map.get(40).unit);//总发电量
            mAllValue.add(map.get(43).val + " " + map.get(43).unit);//机内温度
            mAllValue.add(map.get(42).val + " " + map.get(42).unit);//最高温度
            mAllValue.add(map.get(33).val + " " + map.get(33).unit);//总有功功率
            // From here to the end of this block, value and unit are joined without a space,
            // unlike the rows above; for example, val "12" and unit "%" give "12%", not "12 %".
            mAllValue.add(map.get(29).val + map.get(29).unit);//功率因数
            mAllValue.add(map.get(47).val + map.get(47).unit);//电网频率
            mAllValue.add(map.get(37).val + map.get(37).unit);//逆变输出总无功
            mAllValue.add(map.get(48).val + map.get(48).unit);//有功功率百分比
            // Notifying once, after the whole list is rebuilt, redraws its rows once per cycle
            // instead of once per entry.
            mAllAdapter.notifyDataSetChanged();

            mDirectValue.clear();
            // Like the first overview row, the first DC row is the bare value with no unit.
            mDirectValue.add(map.get(46).val);
            mDirectValue.add(map.get(3).val + " " + map.get(3).unit);//直流电压 A
            mDirectValue.add(map.get(4).val + " " + map.get(4).unit);//直流电流 A
            mDirectValue.add(map.get(5).val + " " + map.get(5).unit);//直流电压 B
            mDirectValue.add(map.get(50).val + " " + map.get(50).unit);//直流电流 B
            mDirectValue.add(map.get(6).val + " " + map.get(6).unit);//直流电压 C
            mDirectValue.add(map.get(7).val + " " + map.get(7).unit);//直流电流 C
            mDirectValue.add(map.get(8).val + " " + map.get(8).unit);//直流电压 D
            mDirectValue.add(map.get(9).val + " " + map.get(9).unit);//直流电流 D
            mDirectValue.add(map.get(10).val + " " + map.get(10).unit);//直流电压 E
            mDirectValue.add(map.get(11).val + " " + map.get(11).unit);//直流电流 E
            mDirectValue.add(map.get(51).val + " " + map.get(51).unit);//直流电压 F
            mDirectValue.add(map.get(52).val + " " + map.get(52).unit);//直流电流 F
            mDirectValue.add(map.get(30).val + " " + map.get(30).unit);//直流功率 A
            mDirectValue.add(map.get(31).val + " " + map.get(31).unit);//直流功率 B
            mDirectValue.add(map.get(32).val + " " + map.get(32).unit);//直流功率 C
            mDirectValue.add(map.get(53).val + " " + map.get(53).unit);//直流功率 D
            mDirectValue.add(map.get(12).val + " " + map.get(12).unit);//直流功率 E
            mDirectValue.add(map.get(13).val + " " + map.get(13).unit);//直流功率 F
            mDirectValue.add(map.get(44).val + " " + map.get(44).unit);//直流侧温度--A
            mDirectValue.add(map.get(45).val + " " + map.get(45).unit);//直流侧温度--B
            mDirectValue.add(map.get(54).val + " " + map.get(54).unit);//直流侧温度--C
            mDirectValue.add(map.get(55).val + " " + map.get(55).unit);//直流侧温度--D
            mDirectValue.add(map.get(56).val + " " + map.get(56).unit);//直流侧温度--E
            mDirectValue.add(map.get(57).val + " " + map.get(57).unit);//直流侧温度--F
            mDirectAdapter.notifyDataSetChanged();

            // The inverter and grid lists follow the same clear, refill and notify pattern as the
            // two lists above.
            mInvValue.clear();
            mInvValue.add(map.get(14).val + " " + map.get(14).unit);//逆变A相功率
            mInvValue.add(map.get(15).val + " " + map.get(15).unit);//逆变B相功率
            mInvValue.add(map.get(16).val + " " + map.get(16).unit);//逆变C相功率
            mInvValue.add(map.get(0).val + " " + map.get(0).unit);//逆变A相电感电流
            mInvValue.add(map.get(1).val + " " + map.get(1).unit);//逆变B相电感电流
            mInvValue.add(map.get(2).val + " " + map.get(2).unit);//逆变C相电感电流
            mInvValue.add(map.get(23).val + " " + map.get(23).unit);//逆变A相电容电流
            mInvValue.add(map.get(26).val + " " + map.get(26).unit);//逆变B相电容电流
            mInvValue.add(map.get(27).val + " " + map.get(27).unit);//逆变C相电容电流
            mInvValue.add(map.get(28).val + " " + map.get(28).unit);//逆变侧温度
            mInvAdapter.notifyDataSetChanged();

            mGridValue.clear();
            mGridValue.add(map.get(17).val + " " + map.get(17).unit);//电网AB电压
            mGridValue.add(map.get(18).val + " " + map.get(18).unit);//电网BC电压
            mGridValue.add(map.get(19).val + " " + map.get(19).unit);//电网CA电压
            mGridValue.add(map.get(34).val + " " + map.get(34).unit);//电网A相有功功率
            mGridValue.add(map.get(35).val + " " + map.get(35).unit);//电网B相有功功率
            mGridValue.add(map.get(36).val + " " + map.get(36).unit);//电网C相有功功率
            mGridAdapter.notifyDataSetChanged();
            // Reposting only at the end makes each cycle 4 s plus the time spent refilling. The
            // pending post is what onStop cancels.
            mView.postDelayed(this, 4000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        mView = inflater.inflate(R.layout.fragment_ea20_50k_realtime, container, false);
        mContext = getActivity();
        setupView();
        return mView;
    }

    /**
     * Sets up the four ListViews. Each value list is pre-sized to its label array, so the adapter
     * already has rows, and the list height can be measured, before the first refresh fills them.
     */
    private void setupView() {
        String[] all = getResources().getStringArray(R.array.ea50ktlsi_realtime_all);
        String[] direct = getResources().getStringArray(R.array.ea50ktlsi_realtime_direct);
        String[] invert = getResources().getStringArray(R.array.ea50ktlsi_realtime_invert);
        String[] grid = getResources().getStringArray(R.array.ea50ktlsi_realtime_grid);

        mAllValue = new ArrayList<>();
        // One empty string per label holds a slot for each row until the first refresh replaces
        // it.
        for (int i = 0; i < all.length; i++) {
            mAllValue.add("");
        }
        mDirectValue = new ArrayList<>();
        for (int i = 0; i < direct.length; i++) {
            mDirectValue.add("");
        }
        mInvValue = new ArrayList<>();
        for (int i = 0; i < invert.length; i++) {
            mInvValue.add("");
        }
        mGridValue = new ArrayList<>();
        for (int i = 0; i < grid.length; i++) {
            mGridValue.add("");
        }

        mAllAdapter = new RealTimeDataAdapter(mContext, mAllValue, all);
        mDirectAdapter = new RealTimeDataAdapter(mContext, mDirectValue, direct);
        mInvAdapter = new RealTimeDataAdapter(mContext, mInvValue, invert);
        mGridAdapter = new RealTimeDataAdapter(mContext, mGridValue, grid);

        //总览
        ListView lvAll = (ListView) mView.findViewById(R.id.fragment_realtime_all);
        View header = HeaderView.listHeaderView(mContext, lvAll, mContext.getResources().getString(R.string.fragment_series_machine));
        // The header is added before setAdapter, which older ListView implementations require.
        lvAll.addHeaderView(header);
        lvAll.setAdapter(mAllAdapter);
        // Disabled so the rows only display readings and do not respond to taps.
        lvAll.setEnabled(false);
        // Called after the adapter and header are in place, so the placeholder rows and header are
        // there when the height is set.
        ListViewUtil.setListViewHeightBasedOnChildren(lvAll);
        //直流
        ListView lvDirect = (ListView) mView.findViewById(R.id.fragment_realtime_dc);
        header = HeaderView.listHeaderView(mContext, lvDirect, mContext.getResources().getString(R.string.fragment_series_DC));
        lvDirect.addHeaderView(header);
        lvDirect.setAdapter(mDirectAdapter);
        lvDirect.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvDirect);
        //逆变
        ListView lvInvert = (ListView) mView.findViewById(R.id.fragment_realtime_inv);
        header = HeaderView.listHeaderView(mContext, lvInvert, mContext.getResources().getString(R.string.fragment_series_inverter));
        lvInvert.addHeaderView(header);
        lvInvert.setAdapter(mInvAdapter);
        lvInvert.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvInvert);
        //电网
        ListView lvGrid = (ListView) mView.findViewById(R.id.fragment_realtime_grid);
        header = HeaderView.listHeaderView(mContext, lvGrid, mContext.getResources().getString(R.string.fragment_series_grid));
        lvGrid.addHeaderView(header);
        lvGrid.setAdapter(mGridAdapter);
        lvGrid.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvGrid);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Schedules the first refresh after 1.5 s; later refreshes are scheduled by the runnable
        // itself. Each onStart posts again, matching the removal in onStop.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending refresh; without this, the runnable would keep reposting itself on
        // the view after the fragment stops.
        mView.removeCallbacks(SolarRefreshData);
    }

}
