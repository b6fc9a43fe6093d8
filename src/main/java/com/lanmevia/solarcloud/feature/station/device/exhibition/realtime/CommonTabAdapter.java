/*
 * Supplies a tab pager with fragments and titles taken from two parallel collections at the same
 * position; the page count comes from the fragment list, so titles must hold at least as many
 * entries or getPageTitle throws for the extra pages.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.realtime;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 设备详情的 Tab 适配器:标题与 Fragment 按位置一一对应
 */
public class CommonTabAdapter extends FragmentPagerAdapter {
    private final String[] mTitles;
    private final List<Fragment> mFragments;

    public CommonTabAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
