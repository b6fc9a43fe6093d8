/*
 * Hosts three tabbed pages for one device (running data, history and alerts), each a fragment in a
 * ViewPager linked to a TabLayout. The device and station ids and the station type enum are read
 * from the launching intent and copied into an identical argument Bundle for each fragment, so all
 * three query the same device. When the device name extra is present, it becomes the toolbar
 * title. initView has to run before setupTabs, because getFragmentList reads the fields it fills.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.feature.station.device.exhibition.history.DeviceHistoryFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.CommonTabAdapter;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.DeviceAlertFragment;
import com.lanmevia.solarcloud.feature.station.device.exhibition.realtime.DeviceRealTimeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 多个tabLayout页面之间手动跳转
 * 1.DeviceRealTimeFragment 运行数据
 * 2.DeviceHistoryFragment  历史记录
 * 3.DeviceAlertFragment    设备告警
 */
public class DeviceDataActivity extends BaseNetActivity {

    private Context mContext;
    private String mStationTypeEnum;
    /**
     * Holds -1 when the extra is absent; initIntentExtraData then finishes the activity.
     */
    private int mStationId;
    private int mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        setupTabs();
    }

    private void initView() {
        initIntentExtraData();//提前把页面需要用到的各种参数保存用来网络访问
        setToolbar();
    }

    /**
     * 保存各种  '联网'必须的  参数
     */
    private void initIntentExtraData() {
        mStationTypeEnum = getIntent().getStringExtra("station_type_enum");
        mDeviceId = getIntent().getIntExtra("device_id", -1);
        mStationId = getIntent().getIntExtra("station_id", -1);
        // A missing id of either kind counts as a bad launch: a toast is shown and the activity is
        // finished.
        if (-1 == mDeviceId || -1 == mStationId) {
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void setToolbar() {
        String deviceName = getIntent().getStringExtra("device_name");
        // Only a non-null name replaces the title; without the extra the toolbar keeps the title
        // the base class gives it.
        if (null != deviceName) {
            setToolbarTitle(deviceName);
        }
        /** 初始化toolbar */
        super.initToolBar();
        //修改3点的方向为  竖直向下
        mToolbar.setPopupTheme(R.style.ToolbarPopupTheme);
    }

    private void setupTabs() {
        TabLayout mTabLayout;
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Both views are null-checked. Without the tab row nothing is built, and without the pager
        // the fragment list is built but never shown.
        if (null != mTabLayout) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);// 此方法是设置 选项卡布局固定

            // Title order has to match the fragment order from getFragmentList: index 0 is running
            // data, 1 is history and 2 is alerts.
            String[] titles = {getResources().getString(R.string.device_run_data)
                    , getResources().getString(R.string.device_history_datas)
                    , getResources().getString(R.string.device_alarm)
            };

            mTabLayout.addTab(mTabLayout.newTab().setText(titles[0]));// 添加tab选项  运行数据
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[1]));// 添加tab选项  历史记录
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[2]));// 添加tab选项  设备报警


            // The adapter gets the same titles array, matched by position with the fragment list.
            CommonTabAdapter adapter = new CommonTabAdapter(getSupportFragmentManager(), titles, getFragmentList());

            ViewPager viewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
            if (null != viewPager) {
                viewPager.setAdapter(adapter);// 给ViewPager设置适配器
                // setupWithViewPager fills the tab row from the adapter's pages and keeps tab taps
                // and page swipes in step.
                mTabLayout.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。
                // With three pages, a limit of 2 keeps both other pages alive from any position,
                // so no fragment is torn down when the user switches tabs.
                viewPager.setOffscreenPageLimit(2);//预加载 Fragment
            }
        }
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> fList = new ArrayList<Fragment>();
        // Nothing is added to this framework FragmentManager transaction before its commit; the
        // fragments reach the support FragmentManager through the adapter instead.
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();

        DeviceRealTimeFragment realTimeFragment = new DeviceRealTimeFragment();
        DeviceHistoryFragment historyFragment = new DeviceHistoryFragment();
        DeviceAlertFragment alertFragment = new DeviceAlertFragment();

        // Each fragment gets its own Bundle holding the same three keys: station_id, device_id and
        // station_type_enum.
        Bundle realTimeDataBundle = new Bundle();
        realTimeDataBundle.putInt("station_id", mStationId);
        realTimeDataBundle.putInt("device_id", mDeviceId);
        realTimeDataBundle.putString("station_type_enum", mStationTypeEnum);

        Bundle historyDataBundle = new Bundle();
        historyDataBundle.putInt("station_id", mStationId);
        historyDataBundle.putInt("device_id", mDeviceId);
        historyDataBundle.putString("station_type_enum", mStationTypeEnum);

        Bundle deviceAlertBundle = new Bundle();
        deviceAlertBundle.putInt("station_id", mStationId);
        deviceAlertBundle.putInt("device_id", mDeviceId);
        deviceAlertBundle.putString("station_type_enum", mStationTypeEnum);

        realTimeFragment.setArguments(realTimeDataBundle);
        historyFragment.setArguments(historyDataBundle);
        alertFragment.setArguments(deviceAlertBundle);

        // The order in which fragments are added sets their page positions and has to match the
        // titles array.
        fList.add(realTimeFragment);// 添加Fragment到list集合中
        fList.add(historyFragment);
        fList.add(alertFragment);

        mFragmentTransaction.commit();

        return fList;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_data;
    }

}
