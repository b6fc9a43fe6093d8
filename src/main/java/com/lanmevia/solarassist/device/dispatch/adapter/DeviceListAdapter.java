/*
 * Supplies the device pages to the main ViewPager. The fragment list comes from the builder that
 * FragmentListImpl picks for the current device type, and the titles come from the array passed
 * in. The page count follows the fragment list, so the titles array needs at least as many
 * entries.
 */
package com.lanmevia.solarassist.device.dispatch.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListImpl;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends FragmentPagerAdapter {
    private String[] mTitles;

    private Context mContext;

    private List<Fragment> mFragmentList;

    /**
     * Field initializers run before the constructor body, so the device is already set when
     * initFragmentList uses it.
     */
    private final SolarDevice device = DeviceManager.getInstance().getDevice();

    public DeviceListAdapter(FragmentManager manager, Context context, String[] titles) {
        super(manager);
        // mContext must be set before initFragmentList, which passes it to the builder.
        mContext = context;
        initFragmentList();
        mTitles = titles;
    }

    //初始化Fragment
    private void initFragmentList() {
        mFragmentList = new ArrayList<>();
        String deviceName = DeviceManager.getInstance().getDeviceType();
        mFragmentList = new FragmentListImpl().initFragmentList(deviceName)
                .getFragmentList(device, mContext);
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
        return mTitles[position];
    }
}
