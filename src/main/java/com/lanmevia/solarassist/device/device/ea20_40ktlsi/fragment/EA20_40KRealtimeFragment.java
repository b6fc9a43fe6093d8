/*
 * Shows live inverter readings in four read-only lists (whole machine, DC, inverter and grid),
 * each built from a string list of values, a RealTimeDataAdapter and a label array from resources.
 * onCreateView inflates the layout and setupView builds the lists, adapters, headers and list
 * heights. onStart schedules a runnable 1500 ms later that reads the device's fSignal04 map,
 * refills the four lists and notifies their adapters, then reposts itself every 4000 ms until
 * onStop removes it. setupView must run before the first refresh, because the runnable uses the
 * lists, adapters and mView that it sets up.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment;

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
 * 描述：逆变器实时详情
 */
public class EA20_40KRealtimeFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView and passed to every adapter and header view.
     */
    private Context mContext;
    /**
     * Root view; it also schedules and cancels the refresh runnable, so it must exist before
     * onStart.
     */
    private View mView;

    /**
     * Value rows for the whole-machine section; the runnable clears and refills this same object,
     * never assigning a new list.
     */
    private List<String> vWholeList;
    private List<String> vDirectList;
    private List<String> vInvertList;
    private List<String> vGridList;

    /**
     * Each adapter receives its value list together with the matching label array in setupView.
     */
    private RealTimeDataAdapter mWholeAdapter;
    private RealTimeDataAdapter mDirectAdapter;
    private RealTimeDataAdapter mInvertAdapter;
    private RealTimeDataAdapter mGridAdapter;

    /**
     * Periodic refresh: each row is built from one fSignal04 entry, and the order of the add calls
     * is the display order of the rows in each section.
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            // The map is read fresh on each run. Every key used below must be present, because get
            // returns null for an absent key and the .val access would then throw before the
            // repost at the end is reached.
            Map<Integer, SolarSignalAnalog> signals = DeviceManager.getInstance().getDevice().fSignal04;

            vWholeList.clear();
            // The first whole-machine row shows the value alone, with no unit.
            vWholeList.add(signals.get(49).val) ;
            // The char ' ' joins value and unit, so val "12.5" and unit "kW" give "12.5 kW".
            vWholeList.add(signals.get(39).val + ' ' + signals.get(39).unit) ;
            vWholeList.add(signals.get(40).val + ' ' + signals.get(40).unit) ;
            vWholeList.add(signals.get(43).val + ' ' + signals.get(43).unit) ;
            vWholeList.add(signals.get(42).val + ' ' + signals.get(42).unit) ;
            vWholeList.add(signals.get(33).val + ' ' + signals.get(33).unit) ;
            // These four rows join value and unit with no space, so "98" and "%" give "98%".
            vWholeList.add(signals.get(29).val + signals.get(29).unit) ;
            vWholeList.add(signals.get(47).val + signals.get(47).unit) ;
            vWholeList.add(signals.get(37).val + signals.get(37).unit) ;
            vWholeList.add(signals.get(48).val + signals.get(48).unit) ;
            // Notify only after the list is fully rebuilt so the view redraws all rows at once.
            mWholeAdapter.notifyDataSetChanged();

            vDirectList.clear();
            // The DC section also starts with a value-only row, followed by 19 value-and-unit
            // rows.
            vDirectList.add(signals.get(46).val);
            vDirectList.add(signals.get(3).val + ' ' + signals.get(3).unit);
            vDirectList.add(signals.get(4).val + ' ' + signals.get(4).unit);
            vDirectList.add(signals.get(5).val + ' ' + signals.get(5).unit);
            vDirectList.add(signals.get(6).val + ' ' + signals.get(6).unit);
            vDirectList.add(signals.get(7).val + ' ' + signals.get(7).unit);
            vDirectList.add(signals.get(8).val + ' ' + signals.get(8).unit);
            vDirectList.add(signals.get(9).val + ' ' + signals.get(9).unit);
            vDirectList.add(signals.get(10).val + ' ' + signals.get(10).unit);
            vDirectList.add(signals.get(11).val + ' ' + signals.get(11).unit);
            vDirectList.add(signals.get(30).val + ' ' + signals.get(30).unit);
            vDirectList.add(signals.get(31).val + ' ' + signals.get(31).unit);
            vDirectList.add(signals.get(32).val + ' ' + signals.get(32).unit);
            vDirectList.add(signals.get(12).val + ' ' + signals.get(12).unit);
            vDirectList.add(signals.get(13).val + ' ' + signals.get(13).unit);
            vDirectList.add(signals.get(44).val + ' ' + signals.get(44).unit);
            vDirectList.add(signals.get(45).val + ' ' + signals.get(45).unit);
            vDirectList.add(signals.get(20).val + ' ' + signals.get(20).unit);
            vDirectList.add(signals.get(21).val + ' ' + signals.get(21).unit);
            vDirectList.add(signals.get(22).val + ' ' + signals.get(22).unit);
            mDirectAdapter.notifyDataSetChanged();

            vInvertList.clear();
            // All 10 inverter rows use the value, a space and the unit.
            vInvertList.add(signals.get(14).val + ' ' + signals.get(14).unit);
            vInvertList.add(signals.get(15).val + ' ' + signals.get(15).unit);
            vInvertList.add(signals.get(16).val + ' ' + signals.get(16).unit);
            vInvertList.add(signals.get(0).val + ' ' + signals.get(0).unit);
            vInvertList.add(signals.get(1).val + ' ' + signals.get(1).unit);
            vInvertList.add(signals.get(2).val + ' ' + signals.get(2).unit);
            vInvertList.add(signals.get(24).val + ' ' + signals.get(24).unit);
            vInvertList.add(signals.get(26).val + ' ' + signals.get(26).unit);
            vInvertList.add(signals.get(27).val + ' ' + signals.get(27).unit);
            vInvertList.add(signals.get(28).val + ' ' + signals.get(28).unit);
            mInvertAdapter.notifyDataSetChanged();

            vGridList.clear();
            // The grid section has six rows, each with the value, a space and the unit.
            vGridList.add(signals.get(17).val + ' ' + signals.get(17).unit);
            vGridList.add(signals.get(18).val + ' ' + signals.get(18).unit);
            vGridList.add(signals.get(19).val + ' ' + signals.get(19).unit);
            vGridList.add(signals.get(34).val + ' ' + signals.get(34).unit);
            vGridList.add(signals.get(35).val + ' ' + signals.get(35).unit);
            vGridList.add(signals.get(36).val + ' ' + signals.get(36).unit);
            mGridAdapter.notifyDataSetChanged();

            // Reposting itself keeps the refresh going every 4 seconds; only the removeCallbacks
            // in onStop ends the loop.
            mView.postDelayed(this, 4000);
        }
    };

    /**
     * Public no-argument constructor that Fragment requires so the framework can re-create the
     * fragment.
     */
    public EA20_40KRealtimeFragment() {
        super();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_ea20_40k_realtime, container, false);
        mContext = this.getActivity();
        setupView();
        return mView;
    }

    private void setupView() {

        // The lengths of these label arrays set how many placeholder rows each list starts with.
        String[] wholeString = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_whole);
        String[] directString = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_direct);
        String[] invertString = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_invert);
        String[] gridString = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_grid);

        // Each list is pre-filled with one empty string per label, so every section has its full
        // row count before the first refresh arrives.
        vWholeList = new ArrayList<String>();
        for (int i = 0; i < wholeString.length; i++)
            vWholeList.add("");
        vDirectList = new ArrayList<String>();
        for (int i = 0; i < directString.length; i++)
            vDirectList.add("");
        vInvertList = new ArrayList<String>();
        for (int i = 0; i < invertString.length; i++)
            vInvertList.add("");
        vGridList = new ArrayList<String>();
        for (int i = 0; i < gridString.length; i++)
            vGridList.add("");

        mWholeAdapter = new RealTimeDataAdapter(mContext, vWholeList, wholeString);
        mDirectAdapter = new RealTimeDataAdapter(mContext, vDirectList, directString);
        mInvertAdapter = new RealTimeDataAdapter(mContext, vInvertList, invertString);
        mGridAdapter = new RealTimeDataAdapter(mContext, vGridList, gridString);

        // The header is added before setAdapter, which older ListView versions require.
        ListView mListView01 = (ListView) mView.findViewById(R.id.fragment_realtime_all);
        mListView01.addHeaderView(HeaderView.listHeaderView(mContext,mListView01,getResources().getString(R.string.fragment_series_machine)));
        mListView01.setAdapter(mWholeAdapter);
        // Disabled, so the rows only display readings and do not react to touches.
        mListView01.setEnabled(false);
        // The height is computed once here from the placeholder rows; later refreshes do not
        // recompute it.
        ListViewUtil.setListViewHeightBasedOnChildren(mListView01);

        ListView mListView02 = (ListView) mView.findViewById(R.id.fragment_realtime_dc);
        mListView02.addHeaderView(HeaderView.listHeaderView(mContext,mListView02,getResources().getString(R.string.fragment_series_DC)));
        mListView02.setAdapter(mDirectAdapter);
        mListView02.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mListView02);

        ListView mListView03 = (ListView) mView.findViewById(R.id.fragment_realtime_inv);
        mListView03.addHeaderView(HeaderView.listHeaderView(mContext,mListView03,getResources().getString(R.string.fragment_series_inverter)));
        mListView03.setAdapter(mInvertAdapter);
        mListView03.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mListView03);

        ListView mListView04 = (ListView) mView.findViewById(R.id.fragment_realtime_grid);
        mListView04.addHeaderView(HeaderView.listHeaderView(mContext,mListView04,getResources().getString(R.string.fragment_series_grid)));
        mListView04.setAdapter(mGridAdapter);
        mListView04.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mListView04);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1.5 seconds after start; later ones follow every 4 seconds from
        // inside the runnable.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending refresh so the loop stops while the fragment is stopped; onStart
        // starts it again.
        mView.removeCallbacks(SolarRefreshData);
    }
}
