/*
 * Hosts the connected device's screen as three swipeable pages with a matching three-button tab
 * bar, and ties the device's lifetime to this activity. initView builds the toolbar, titled with
 * the device's port name, and then the pager and its fragment adapter. It wires tab clicks to
 * pager moves and page changes back to tab checks, so the two stay in step. The device is started
 * in onResume, stopped in onPause and closed in onDestroy. It is also disconnected when the screen
 * turns off, through a receiver registered in onCreate and unregistered in onDestroy. Back and the
 * toolbar home button both just finish the activity.
 */
package com.lanmevia.solarassist.device.dispatch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.DeviceListAdapter;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
     1.设备主页面
     2.设备View层
 */
public class DeviceMainActivity extends EBaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceMainActivity.class.getSimpleName();
    private ViewPager mPager;
    private RadioGroup mRadioGroup;

    private DeviceListAdapter mAdapter;

    /**
     * These page indexes are used by onPageSelected to pick the tab. onClick uses the same values
     * 0, 1 and 2 as literals, so both places must change together.
     */
    private static final int PAGE_SUMMARY = 0;
    private static final int PAGE_PRESENT_DATA = 1;
    private static final int PAGE_SET = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_main);
        initView();
        initData();
    }

    private void initToolBar() {
        setToolbarTitle(DeviceManager.getInstance().getDevice().getPortName());
        setupToolBar();
    }

    private void initRadioGroup() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);
    }

    private void initDeviceListAdapter() {
        String[] titles = getResources().getStringArray(R.array.device_main_tab);
        mAdapter = new DeviceListAdapter(getSupportFragmentManager(), getApplicationContext(), titles);
    }

    private void initViewPaper() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        if (mPager != null) {
            mPager.setAdapter(mAdapter);
            // A limit of two keeps up to two pages on each side of the current one alive, so with
            // three pages none is torn down when moving from the first page to the last.
            mPager.setOffscreenPageLimit(2);//缓存页面数
            setPageChangeClick();
        }
    }

    //页面滑动监听事件
    private void setPageChangeClick() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the radio button here keeps the tab bar in step when the page changes
                // by swiping, not only when a tab is tapped.
                if (position == PAGE_SUMMARY) {
                    mRadioGroup.check(R.id.tab_item_left);
                } else if (position == PAGE_PRESENT_DATA) {
                    mRadioGroup.check(R.id.tab_item_middle);
                } else if (position == PAGE_SET) {
                    mRadioGroup.check(R.id.tab_item_right);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initOnClickView() {
        findViewById(R.id.tab_item_left).setOnClickListener(this);
        findViewById(R.id.tab_item_middle).setOnClickListener(this);
        findViewById(R.id.tab_item_right).setOnClickListener(this);
    }

    private void initView() {
        initToolBar();
        // The radio group is looked up before the pager listener that uses it is added, and the
        // adapter is built before the pager takes it.
        initRadioGroup();
        initDeviceListAdapter();
        initViewPaper();
        initOnClickView();
    }

    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        registerReceiver(mBatInfoReceiver,filter);
    }

    /**
     * This receiver reacts only to screen-off, on which it disconnects the current device; the
     * activity itself stays open.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)){//屏幕灭触发
                DeviceManager.getInstance().getDevice().disconnect();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_main, menu);
        // Returning true makes the menu show; the superclass is not consulted.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeThisDevice();
            return true;
        } else if (item.getItemId() == R.id.device_rate_info) {
            jumpActivity(DeviceInforActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void closeThisDevice() {
        Log.d(TAG, "closeThisDevice");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also run after
        // closeThisDevice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeThisDevice();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // This is paired with onPause: the device runs only while this screen is in the
        // foreground, and both methods skip the call when there is no current device.
        super.onResume();
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d(TAG, "onResume: device start");
            device.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d(TAG, "onPause: device stop");
            device.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBatInfoReceiver);//注销监听
        //断开与USB设备连接
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d(TAG, "onDestroy: device close");
            device.close();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tab_item_left)
            // false:The effect of page turning is not displayed
            // true:The effect of page turning has
            mPager.setCurrentItem(0, true);
        else if (v.getId() == R.id.tab_item_middle)
            mPager.setCurrentItem(1, true);
        else if (v.getId() == R.id.tab_item_right)
            mPager.setCurrentItem(2, true);
    }
}
