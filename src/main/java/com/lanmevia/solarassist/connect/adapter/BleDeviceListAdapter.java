/*
 * Supplies a pager with the current device's pages. Construction asks DeviceManager for the device
 * and its type and builds the fragment list through FragmentListImpl. The pager then reads pages
 * by position from that list and titles from the caller's array.
 */
package com.lanmevia.solarassist.connect.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListImpl;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceListAdapter extends FragmentPagerAdapter {
	
	private Context mContext;
	
	private String[] mTitles;

	private List<Fragment> mFragmentList;
	
	/**
	 * Field initializers run before the constructor body, so this device is already set when
	 * initFragmentList passes it on.
	 */
	private final SolarDevice device = DeviceManager.getInstance().getDevice();
	
	public BleDeviceListAdapter(FragmentManager fm, Context context, String[] titles) {
		super(fm);
		mContext = context;
		initFragmentList();
		mTitles = titles;
	}

	/** 
	 * 初始化显示的View
	 */ 
	private void initFragmentList() {
		mFragmentList = new ArrayList<Fragment>();
		
		String type = DeviceManager.getInstance().getDeviceType();
		mFragmentList = new FragmentListImpl().initFragmentList(type).getFragmentList(device, mContext);
		
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
	
    @Override  
    public CharSequence getPageTitle(int position) {  
        // Indexes the caller's array directly, so titles needs an entry for every fragment
        // position counted by getCount.
        return mTitles[position];
    }  

}
