/*
 * Shows a device's ECIQ list as a single EciqListFragment inside a MultipleViewPager. Station id,
 * device id and station type enum come from the launching intent: a missing id shows a toast and
 * finishes the activity, and the device name extra becomes the toolbar title. The fragment gets
 * those three values as arguments and is paged by a FragmentAdapter, whose page-change listener
 * has empty callbacks.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.feature.station.exhibition.FragmentAdapter;
import com.lanmevia.solarcloud.widget.MultipleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: ECIQ页面
 */

public class DeviceEciqActivity extends BaseNetActivity {

    private Context mContext;

    private int mStationId;//电站ID
    private int mDeviceId;//设备ID
    private String mStationTypeEnum;//电站类型

    /**
     * Holds only the ECIQ fragment; the adapter pages over this list.
     */
    private List<Fragment> mFragmentList;
    private EciqListFragment mEciqListFragment;
    private MultipleViewPager mPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {
        initIntentExtraData();//提前把页面需要用到的各种参数保存用来网络访问
        setToolbar();
        // initFragment has to run before initViewPaper, which builds the adapter from
        // mFragmentList.
        initFragment();
        initViewPaper();
    }

    /**
     * 保存各种'联网'必须的参数
     */
    private void initIntentExtraData() {
        mStationTypeEnum = getIntent().getStringExtra("station_type_enum");
        mDeviceId = getIntent().getIntExtra("device_id", -1);
        mStationId = getIntent().getIntExtra("station_id", -1);
        // An absent extra reads as -1, so a missing id of either kind ends the activity.
        if (-1 == mDeviceId || -1 == mStationId) {
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void setToolbar() {
        String deviceName = getIntent().getStringExtra("device_name");
        if (null != deviceName) {
            setToolbarTitle(deviceName);
        }
        /** 初始化toolbar */
        super.initToolBar();
        //修改3点的方向为  竖直向下
        mToolbar.setPopupTheme(R.style.ToolbarPopupTheme);
    }

    private void initFragment() {
        mEciqListFragment = new EciqListFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(mEciqListFragment);
        Bundle listDataBundle = new Bundle();
        listDataBundle.putInt("station_id", mStationId);
        listDataBundle.putInt("device_id", mDeviceId);
        listDataBundle.putString("station_type_enum", mStationTypeEnum);
        mEciqListFragment.setArguments(listDataBundle);
        // Commits an empty transaction on the framework FragmentManager; the fragment is attached
        // through the support-manager adapter instead.
        getFragmentManager().beginTransaction().commit();
    }

    private void initViewPaper() {
        mPager = (MultipleViewPager) findViewById(R.id.viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(adapter);
        // All three callbacks are empty, so a page change triggers nothing here.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Drops the activity's reference to the fragment once the activity is destroyed.
        if (mEciqListFragment != null) {
            mEciqListFragment = null;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_eciq_device;
    }
}
