/*
 * Shows live analog readings from the current device in four read-only lists on one screen.
 * onCreateView inflates the layout and builds each list in turn: blank rows, one per label from a
 * string array, an adapter given the values list and the labels, a header title, and a fixed
 * height. Between onStart and onStop a posted task pulls the signal map from the DeviceManager
 * singleton every four seconds, rewrites each value list in place and notifies its adapter. Each
 * list and its adapter share one List object, so every refresh changes what that adapter displays.
 */
package com.lanmevia.solarassist.device.device.hornet.fragment;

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

public class HornetRealTimeFragment extends Fragment {

	/**
	 * The hosting activity, set in onCreateView before initView, because initAdapter and
	 * addHeaderView both need it.
	 */
	private Context mContext;
	private ListView mAllListView;
	private ListView mBatteryListView;
	private ListView mInvListView;
	private ListView mGridListView;
	/**
	 * Row labels loaded from resources; the length of each array sets how many blank rows its list
	 * starts with.
	 */
	private String[] aAllNames;
	private String[] mBatteryNames;
	private String[] mInvNames;
	private String[] mGridNames;
	private String[] mPvNames;
	private String[] mLoadNames;
	private RealTimeDataAdapter mAllAdapter;
	private RealTimeDataAdapter mBatteryAdapter;
	private RealTimeDataAdapter mInvAdapter;
	private RealTimeDataAdapter mGridAdapter;
	private RealTimeDataAdapter mPvAdapter;
	private RealTimeDataAdapter mLoadAdapter;
	/**
	 * Value strings handed to the adapters; refreshes clear and refill these same objects rather
	 * than replacing them, so the adapters keep seeing the current data.
	 */
	private List<String> mAllList;
	private List<String> mBatteryList;
	private List<String> mInvList;
	private List<String> mGridList;
	private List<String> mPvList;
	private List<String> mLoadList;
	private ListView mPvListView;
	private ListView mLoadListView;
	private View mView;

	// Reads the device's analog signals and refreshes the lists every 4 seconds
	private Runnable SolarRefreshData = new Runnable() {
		@Override
		public void run() {

			// The map is fetched again on every tick, so each run reads whatever the device holds
			// at that moment.
			Map<Integer, SolarSignalAnalog> fSignal04 = DeviceManager
					.getInstance().getDevice().fSignal04;
			refreshAllData(fSignal04);

			refreshBatteryData(fSignal04);

			refreshInvData(fSignal04);

			refreshGridData(fSignal04);

			// Rescheduling comes after the work, so runs are 4000 ms apart plus the time a run
			// takes; posting through mView runs the task on the main thread, where the lists and
			// adapters may be changed.
			mView.postDelayed(this, 4000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_hornet_realtime, container,
				false);

		mContext = getActivity();

		initView();

		return mView;
	}

	/**
	 * The order matters: the views, labels and lists must exist before the adapters are built,
	 * headers go on before setAdapter, and the height is measured only after everything is
	 * attached.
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
		mAllListView = (ListView) mView.findViewById(R.id.listview_all);
		mBatteryListView = (ListView) mView
				.findViewById(R.id.listview_battery);
		mInvListView = (ListView) mView.findViewById(R.id.listview_inv);
		mGridListView = (ListView) mView.findViewById(R.id.listview_grid);
	}

	private void initNameArrays() {
		aAllNames = getResources().getStringArray(
				R.array.device_hornet_realtime_all);
		mBatteryNames = getResources().getStringArray(
				R.array.device_hornet_realtime_battery);
		mInvNames = getResources().getStringArray(
				R.array.device_hornet_realtime_inv);
		mGridNames = getResources().getStringArray(
				R.array.device_hornet_realtime_grid);
	}

	private void initValueList() {
		mAllList = new ArrayList<String>();
		mBatteryList = new ArrayList<String>();
		mInvList = new ArrayList<String>();
		mGridList = new ArrayList<String>();
	}

	private void initFirstListData() {
		assignListData(aAllNames, mAllList);
		assignListData(mBatteryNames, mBatteryList);
		assignListData(mInvNames, mInvList);
		assignListData(mGridNames, mGridList);
	}

	private void measureHeight() {
		// Disabling each list stops its rows from taking clicks or selection, so the screen is
		// display only.
		mAllListView.setEnabled(false);
		// Height is set once here, from the blank rows and header present at this point, and is
		// not measured again when refreshes run.
		ListViewUtil.setListViewHeightBasedOnChildren(mAllListView);
		mBatteryListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mBatteryListView);
		mInvListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mInvListView);
		mGridListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mGridListView);
	}

	/**
	 * Appends names.length empty strings without clearing first; for example, a seven-label array
	 * gives seven blank rows, so the labels show with no values until the first refresh.
	 */
	private void assignListData(String names[], List<String> list) {
		for (int i = 0; i < names.length; i++) {
			list.add("");
		}
	}

	private void initAdapter() {
		mAllAdapter = new RealTimeDataAdapter(mContext, mAllList, aAllNames);
		mBatteryAdapter = new RealTimeDataAdapter(mContext, mBatteryList,
				mBatteryNames);
		mInvAdapter = new RealTimeDataAdapter(mContext, mInvList, mInvNames);
		mGridAdapter = new RealTimeDataAdapter(mContext, mGridList, mGridNames);
	}

	/**
	 * Each list gets a title row built from a string resource; this runs before matchAdapter so
	 * the header is in place when the adapter is set.
	 */
	private void addHeaderView() {
		mAllListView.addHeaderView(HeaderView.listHeaderView(mContext,
				mAllListView, mContext.getResources().getString(
						R.string.fragment_realtime_grid)));
		mBatteryListView.addHeaderView(HeaderView.listHeaderView(mContext,
				mBatteryListView, mContext.getResources().getString(
						R.string.fragment_series_gen)));
		mInvListView.addHeaderView(HeaderView.listHeaderView(mContext,
				mInvListView, mContext.getResources().getString(
						R.string.fragment_realtime_inverter)));
		mGridListView.addHeaderView(HeaderView.listHeaderView(mContext,
				mGridListView, mContext.getResources().getString(
						R.string.fragment_realtime_pv)));
	}

	private void matchAdapter() {
		mAllListView.setAdapter(mAllAdapter);
		mBatteryListView.setAdapter(mBatteryAdapter);
		mInvListView.setAdapter(mInvAdapter);
		mGridListView.setAdapter(mGridAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first refresh runs 1500 ms after start, and the task then reschedules itself.
		mView.postDelayed(SolarRefreshData, 1500);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the pending callback ends the loop; without it the task would keep rescheduling
		// itself after the fragment stops, and a second onStart would begin a second loop.
		mView.removeCallbacks(SolarRefreshData);
	}

	/**
	 * Rebuilds seven rows from keys 0x100 to 0x106 in this order, and the order of the add calls
	 * sets the row order. Every key must be in the map: a missing one makes get return null, the
	 * .val access throws on the main thread, and the reschedule at the end of the task is never
	 * reached.
	 */
	private void refreshAllData(Map<Integer, SolarSignalAnalog> fSignal04) {
		mAllList.clear();
		// Each row is the value, a space and the unit, so a value of 12.5 with unit V becomes
		// "12.5 V".
		mAllList.add(fSignal04.get(0x100).val + " "
				+ fSignal04.get(0x100).unit);
		mAllList.add(fSignal04.get(0x101).val + " "
				+ fSignal04.get(0x101).unit);
		mAllList.add(fSignal04.get(0x102).val + " "
				+ fSignal04.get(0x102).unit);
		mAllList.add(fSignal04.get(0x103).val + " "
				+ fSignal04.get(0x103).unit);
		mAllList.add(fSignal04.get(0x104).val + " "
				+ fSignal04.get(0x104).unit);
		mAllList.add(fSignal04.get(0x105).val + " "
				+ fSignal04.get(0x105).unit);
		mAllList.add(fSignal04.get(0x106).val + " "
				+ fSignal04.get(0x106).unit);
		// Notifying once, after all rows are added, gives one redraw per refresh rather than one
		// for each row.
		mAllAdapter.notifyDataSetChanged();
	}

	/**
	 * Seven rows from keys that are not consecutive (0x180 to 0x183, then 0x189, 0x18a and 0x18f),
	 * with the same rule that every key must be present.
	 */
	private void refreshBatteryData(Map<Integer, SolarSignalAnalog> fSignal04) {
		mBatteryList.clear();
		mBatteryList.add(fSignal04.get(0x180).val + " "
				+ fSignal04.get(0x180).unit);
		mBatteryList.add(fSignal04.get(0x181).val + " "
				+ fSignal04.get(0x181).unit);
		mBatteryList.add(fSignal04.get(0x182).val + " "
				+ fSignal04.get(0x182).unit);
		mBatteryList.add(fSignal04.get(0x183).val + " "
				+ fSignal04.get(0x183).unit);
		mBatteryList.add(fSignal04.get(0x189).val + " "
				+ fSignal04.get(0x189).unit);
		mBatteryList.add(fSignal04.get(0x18a).val + " "
				+ fSignal04.get(0x18a).unit);
		mBatteryList.add(fSignal04.get(0x18f).val + " "
				+ fSignal04.get(0x18f).unit);
		mBatteryAdapter.notifyDataSetChanged();
	}

	/**
	 * Fifteen rows from keys between 0x200 and 0x218 that skip several values; the row order
	 * follows the order of the add calls.
	 */
	private void refreshInvData(Map<Integer, SolarSignalAnalog> fSignal04) {
		mInvList.clear();
		mInvList.add(fSignal04.get(0x200).val + " "
				+ fSignal04.get(0x200).unit);
		mInvList.add(fSignal04.get(0x202).val + " "
				+ fSignal04.get(0x202).unit);
		mInvList.add(fSignal04.get(0x203).val + " "
				+ fSignal04.get(0x203).unit);
		mInvList.add(fSignal04.get(0x204).val + " "
				+ fSignal04.get(0x204).unit);
		mInvList.add(fSignal04.get(0x205).val + " "
				+ fSignal04.get(0x205).unit);
		mInvList.add(fSignal04.get(0x206).val + " "
				+ fSignal04.get(0x206).unit);
		mInvList.add(fSignal04.get(0x207).val + " "
				+ fSignal04.get(0x207).unit);
		mInvList.add(fSignal04.get(0x209).val + " "
				+ fSignal04.get(0x209).unit);
		mInvList.add(fSignal04.get(0x20a).val + " "
				+ fSignal04.get(0x20a).unit);
		mInvList.add(fSignal04.get(0x210).val + " "
				+ fSignal04.get(0x210).unit);
		mInvList.add(fSignal04.get(0x211).val + " "
				+ fSignal04.get(0x211).unit);
		mInvList.add(fSignal04.get(0x212).val + " "
				+ fSignal04.get(0x212).unit);
		mInvList.add(fSignal04.get(0x216).val + " "
				+ fSignal04.get(0x216).unit);
		mInvList.add(fSignal04.get(0x217).val + " "
				+ fSignal04.get(0x217).unit);
		mInvList.add(fSignal04.get(0x218).val + " "
				+ fSignal04.get(0x218).unit);
		mInvAdapter.notifyDataSetChanged();
	}

	/**
	 * Sixteen rows from keys between 0x280 and 0x2b4; like the other refresh methods, it expects
	 * every key to be in the map.
	 */
	private void refreshGridData(Map<Integer, SolarSignalAnalog> fSignal04) {
		mGridList.clear();
		mGridList.add(fSignal04.get(0x280).val + " "
				+ fSignal04.get(0x280).unit);
		mGridList.add(fSignal04.get(0x281).val + " "
				+ fSignal04.get(0x281).unit);
		mGridList.add(fSignal04.get(0x283).val + " "
				+ fSignal04.get(0x283).unit);
		mGridList.add(fSignal04.get(0x284).val + " "
				+ fSignal04.get(0x284).unit);
		mGridList.add(fSignal04.get(0x285).val + " "
				+ fSignal04.get(0x285).unit);
		mGridList.add(fSignal04.get(0x286).val + " "
				+ fSignal04.get(0x286).unit);
		mGridList.add(fSignal04.get(0x28a).val + " "
				+ fSignal04.get(0x28a).unit);
		mGridList.add(fSignal04.get(0x28b).val + " "
				+ fSignal04.get(0x28b).unit);
		mGridList.add(fSignal04.get(0x28c).val + " "
				+ fSignal04.get(0x28c).unit);
		mGridList.add(fSignal04.get(0x28d).val + " "
				+ fSignal04.get(0x28d).unit);
		mGridList.add(fSignal04.get(0x291).val + " "
				+ fSignal04.get(0x291).unit);
		mGridList.add(fSignal04.get(0x298).val + " "
				+ fSignal04.get(0x298).unit);
		mGridList.add(fSignal04.get(0x29f).val + " "
				+ fSignal04.get(0x29f).unit);
		mGridList.add(fSignal04.get(0x2a6).val + " "
				+ fSignal04.get(0x2a6).unit);
		mGridList.add(fSignal04.get(0x2ad).val + " "
				+ fSignal04.get(0x2ad).unit);
		mGridList.add(fSignal04.get(0x2b4).val + " "
				+ fSignal04.get(0x2b4).unit);
		mGridAdapter.notifyDataSetChanged();
	}

	private void refreshPvData(Map<Integer, SolarSignalAnalog> fSignal04) {
		mPvList.clear();
		mPvList.add(fSignal04.get(0x600).val + " "
				+ fSignal04.get(0x600).unit);
		mPvList.add(fSignal04.get(0x601).val + " "
				+ fSignal04.get(0x601).unit);
		mPvList.add(fSignal04.get(0x602).val + " "
				+ fSignal04.get(0x602).unit);
		mPvList.add(fSignal04.get(0x603).val + " "
				+ fSignal04.get(0x603).unit);
		mPvList.add(fSignal04.get(0x604).val + " "
				+ fSignal04.get(0x604).unit);
		mPvList.add(fSignal04.get(0x605).val + " "
				+ fSignal04.get(0x605).unit);
		mPvList.add(fSignal04.get(0x606).val + " "
				+ fSignal04.get(0x606).unit);
		mPvList.add(fSignal04.get(0x607).val + " "
				+ fSignal04.get(0x607).unit);
		mPvList.add(fSignal04.get(0x608).val + " "
				+ fSignal04.get(0x608).unit);
		mPvList.add(fSignal04.get(0x609).val + " "
				+ fSignal04.get(0x609).unit);
		mPvList.add(fSignal04.get(0x60a).val + " "
				+ fSignal04.get(0x60a).unit);
		mPvList.add(fSignal04.get(0x60b).val + " "
				+ fSignal04.get(0x60b).unit);
		mPvList.add(fSignal04.get(0x60c).val + " "
				+ fSignal04.get(0x60c).unit);
		mPvList.add(fSignal04.get(0x60d).val + " "
				+ fSignal04.get(0x60d).unit);
		mPvList.add(fSignal04.get(0x60e).val + " "
				+ fSignal04.get(0x60e).unit);
		mPvList.add(fSignal04.get(0x60f).val + " "
				+ fSignal04.get(0x60f).unit);
		mPvList.add(fSignal04.get(0x610).val + " "
				+ fSignal04.get(0x610).unit);
		mPvList.add(fSignal04.get(0x611).val + " "
				+ fSignal04.get(0x611).unit);
		mPvList.add(fSignal04.get(0x612).val + " "
				+ fSignal04.get(0x612).unit);
		mPvList.add(fSignal04.get(0x613).val + " "
				+ fSignal04.get(0x613).unit);
		mPvList.add(fSignal04.get(0x614).val + " "
				+ fSignal04.get(0x614).unit);
		mPvList.add(fSignal04.get(0x615).val + " "
				+ fSignal04.get(0x615).unit);
		mPvList.add(fSignal04.get(0x616).val + " "
				+ fSignal04.get(0x616).unit);
		mPvAdapter.notifyDataSetChanged();
	}

	private void refreshLoadData(Map<Integer, SolarSignalAnalog> fSignal04) {
		mLoadList.clear();
		mLoadList.add(fSignal04.get(0x782).val + " "
				+ fSignal04.get(0x782).unit);
		mLoadList.add(fSignal04.get(0x783).val + " "
				+ fSignal04.get(0x783).unit);
		mLoadList.add(fSignal04.get(0x784).val + " "
				+ fSignal04.get(0x784).unit);
		mLoadList.add(fSignal04.get(0x785).val + " "
				+ fSignal04.get(0x785).unit);
		mLoadList.add(fSignal04.get(0x786).val + " "
				+ fSignal04.get(0x786).unit);
		mLoadList.add(fSignal04.get(0x787).val + " "
				+ fSignal04.get(0x787).unit);
		mLoadList.add(fSignal04.get(0x788).val + " "
				+ fSignal04.get(0x788).unit);
		mLoadList.add(fSignal04.get(0x789).val + " "
				+ fSignal04.get(0x789).unit);
		mLoadList.add(fSignal04.get(0x78a).val + " "
				+ fSignal04.get(0x78a).unit);
		mLoadList.add(fSignal04.get(0x78b).val + " "
				+ fSignal04.get(0x78b).unit);
		mLoadList.add(fSignal04.get(0x78d).val + " "
				+ fSignal04.get(0x78d).unit);
		mLoadList.add(fSignal04.get(0x78f).val + " "
				+ fSignal04.get(0x78f).unit);
		mLoadList.add(fSignal04.get(0x791).val + " "
				+ fSignal04.get(0x791).unit);
		mLoadList.add(fSignal04.get(0x793).val + " "
				+ fSignal04.get(0x793).unit);
		mLoadList.add(fSignal04.get(0x795).val + " "
				+ fSignal04.get(0x795).unit);
		mLoadList.add(fSignal04.get(0x797).val + " "
				+ fSignal04.get(0x797).unit);
		mLoadList.add(fSignal04.get(0x799).val + " "
				+ fSignal04.get(0x799).unit);
		mLoadList.add(fSignal04.get(0x79b).val + " "
				+ fSignal04.get(0x79b).unit);
		mLoadList.add(fSignal04.get(0x79d).val + " "
				+ fSignal04.get(0x79d).unit);
		mLoadList.add(fSignal04.get(0x79f).val + " "
				+ fSignal04.get(0x79f).unit);
		mLoadList.add(fSignal04.get(0x7a1).val + " "
				+ fSignal04.get(0x7a1).unit);
		mLoadList.add(fSignal04.get(0x7a3).val + " "
				+ fSignal04.get(0x7a3).unit);
		mLoadList.add(fSignal04.get(0x7a4).val + " "
				+ fSignal04.get(0x7a4).unit);
		mLoadList.add(fSignal04.get(0x7a5).val + " "
				+ fSignal04.get(0x7a5).unit);
		mLoadList.add(fSignal04.get(0x7a6).val + " "
				+ fSignal04.get(0x7a6).unit);
		mLoadList.add(fSignal04.get(0x7a7).val + " "
				+ fSignal04.get(0x7a7).unit);
		mLoadList.add(fSignal04.get(0x7ab).val + " "
				+ fSignal04.get(0x7ab).unit);
		mLoadList.add(fSignal04.get(0x7ac).val + " "
				+ fSignal04.get(0x7ac).unit);
		mLoadAdapter.notifyDataSetChanged();
	}
}
