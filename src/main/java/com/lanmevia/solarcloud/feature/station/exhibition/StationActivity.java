/*
 * Builds the station dashboard screen: four tab labels sit above a pager of summary, chart,
 * device-list and alert fragments, and all of them get the station's launch extras. Tab clicks and
 * page swipes both go through clickTabbar, so the tab styling and the visible page stay in step.
 * The toolbar menu starts the edit, add-device, share, delete and cancel-share flows. Delete and
 * cancel-share first ask for confirmation, then call SolarAPI and close the screen on success. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, closes the
 * screen when a station-finish action is broadcast.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.station.device.increase.ChooseDeviceActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditDeviceActivity;
import com.lanmevia.solarcloud.feature.station.edit.EditStationActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.widget.MultipleViewPager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 电站看板
 */
public class StationActivity extends BaseNetActivity implements View.OnClickListener {

    private static final String TAG = ChooseDeviceActivity.class.getSimpleName();

    private Context mContext;

    private String mStationName;
    private int mStationId;
    private Boolean isself;
    private int mTemplate;
    private String mStationTypeEnum;
    private String templateCode;

    private static final int SELECT_TAB_SUMMARY = 0;
    private static final int SELECT_TAB_CHART = 1;
    private static final int SELECT_TAB_DEVICE = 2;
    private static final int SELECT_TAB_ALERT = 3;
    /**
     * Index of the tab that is currently highlighted. It starts at the summary tab, so
     * clickTabbar(SELECT_TAB_SUMMARY) returns early until another tab has been selected.
     */
    private int mLastChecked = 0;

    /**
     * Indexed by the SELECT_TAB constants, like both drawable arrays and mFragmentList, so one
     * index names the same tab in all four.
     */
    private TextView[] mTexts;
    private Drawable[] mDrawableNormal;
    private Drawable[] mDrawableActive;
    private ImageView mImageAlert;

    private MultipleViewPager mPager;    //ViewPager
    private List<Fragment> mFragmentList;//Fragment
    private DeviceListFragment mDeviceListFragment;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * initView runs before initData, so the views and fragments exist before the broadcast
     * receiver can call finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // initToolBar must run first because it reads the intent extras that initFragment copies
        // into the fragment arguments. initTextViewArray must run before initViewPaper, which
        // sizes the offscreen limit from mTexts.
        initToolBar();
        initTextViewArray();
        initDrawableArray();
        initFragment();
        initViewPaper();
        initClickView();
    }

    @Override
    public void initToolBar() {
        // The activity must be started with an extras bundle; getExtras() is dereferenced directly
        // here. Missing keys fall back to 0, false or null, and the station name falls back to "".
        mStationName = getIntent().getExtras().getString("station_name", "");
        mStationId = getIntent().getExtras().getInt("station_id");
        isself = getIntent().getExtras().getBoolean("station_share");
        mTemplate = getIntent().getExtras().getInt("station_type");
        mStationTypeEnum = getIntent().getExtras().getString("station_type_enum");
        templateCode = getIntent().getExtras().getString("station_code");
        setToolbarTitle(mStationName);

        super.initToolBar();
        mToolbar.setPopupTheme(R.style.ToolbarPopupTheme);
    }

    private void initTextViewArray() {
        mImageAlert = (ImageView) findViewById(R.id.image_alert);
        mTexts = new TextView[4];

        mTexts[SELECT_TAB_SUMMARY] = (TextView) findViewById(R.id.textview_summary);
        mTexts[SELECT_TAB_CHART] = (TextView) findViewById(R.id.textview_chart);
        mTexts[SELECT_TAB_DEVICE] = (TextView) findViewById(R.id.textview_device);
        mTexts[SELECT_TAB_ALERT] = (TextView) findViewById(R.id.textview_alert);
    }

    private void initDrawableArray() {

        // Element order must match the SELECT_TAB constants, because clickTabbar looks up icons by
        // tab index.
        mDrawableNormal = new Drawable[]{
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_summary_normal),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_chart_normal),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_device_normal),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_alert_normal),
        };
        mDrawableActive = new Drawable[]{
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_summary_active),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_chart_active),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_device_active),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_alert_active),
        };
    }

    private void initFragment() {
        SummaryFragment summaryFragment = new SummaryFragment();
        ChartFragment chartFragment = new ChartFragment();
        mDeviceListFragment = new DeviceListFragment();
        AlertFragment alertFragment = new AlertFragment();

        // Adding the fragments in SELECT_TAB order makes each page position equal to its tab
        // index, which onClick and onPageSelected rely on.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(summaryFragment);
        mFragmentList.add(chartFragment);
        mFragmentList.add(mDeviceListFragment);
        mFragmentList.add(alertFragment);


        // One Bundle instance is set as the arguments of all four fragments, so every fragment
        // receives the same station id, type, type enum and code.
        Bundle bundle = new Bundle();
        bundle.putInt("station_id", mStationId);
        bundle.putInt("station_type", mTemplate);
        bundle.putString("station_type_enum", mStationTypeEnum);
        bundle.putString("station_code", templateCode);
        summaryFragment.setArguments(bundle);
        chartFragment.setArguments(bundle);
        mDeviceListFragment.setArguments(bundle);
        alertFragment.setArguments(bundle);

        getFragmentManager().beginTransaction().commit();
    }

    private void initViewPaper() {
        mPager = (MultipleViewPager) findViewById(R.id.viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(adapter);
        // With four pages and a limit of mTexts.length (4), the pager keeps every fragment alive,
        // so switching tabs does not rebuild them.
        mPager.setOffscreenPageLimit(mTexts.length);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs when a swipe settles on a page and updates the tab highlight to match that
                // page. Calling setCurrentItem with the position already selected is what this
                // code does on each branch.
                if (position == 0) {
                    mPager.setCurrentItem(0, true);
                    clickTabbar(SELECT_TAB_SUMMARY);
                } else if (position == 1) {
                    mPager.setCurrentItem(1, true);
                    clickTabbar(SELECT_TAB_CHART);
                } else if (position == 2) {
                    mPager.setCurrentItem(2, true);
                    clickTabbar(SELECT_TAB_DEVICE);
                } else if (position == 3) {
                    mPager.setCurrentItem(3, true);
                    clickTabbar(SELECT_TAB_ALERT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Tab栏点击监听
     */
    private void initClickView() {
        findViewById(R.id.tab_summary).setOnClickListener(this);
        findViewById(R.id.tab_chart).setOnClickListener(this);
        findViewById(R.id.tab_device).setOnClickListener(this);
        findViewById(R.id.tab_alert).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initBroadcast();
    }

    /**
     * 初始化本地广播
     */
    private void initBroadcast() {
        // 初始化广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // through LocalBroadcastManager inside this app reach it. The matching unregister is in
        // onDestroy.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mBroadcast, intentFilter);
    }

    /**
     * 广播接收
     */
    private final BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        // The delete callback sends this same action and then calls finish. Local broadcasts are
        // delivered later on the main thread, so when this activity is the sender, isFinishing is
        // already true and finish is not called a second time.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 尚未结束时关闭当前页面
            if (!isFinishing()) {
                finish();
            }
        }
    };

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        // Each branch restyles the tab and then moves the pager. The pager move also fires
        // onPageSelected, but clickTabbar returns early there because mLastChecked already equals
        // the new index.
        int i = v.getId();
        if (i == R.id.tab_summary) {
            clickTabbar(SELECT_TAB_SUMMARY);
            mPager.setCurrentItem(SELECT_TAB_SUMMARY, true);
        } else if (i == R.id.tab_chart) {
            clickTabbar(SELECT_TAB_CHART);
            mPager.setCurrentItem(SELECT_TAB_CHART, true);
        } else if (i == R.id.tab_device) {
            clickTabbar(SELECT_TAB_DEVICE);
            mPager.setCurrentItem(SELECT_TAB_DEVICE, true);
        } else if (i == R.id.tab_alert) {
            clickTabbar(SELECT_TAB_ALERT);
            mPager.setCurrentItem(SELECT_TAB_ALERT, true);
            // Opening the alert tab stops the alert image view from drawing its own content.
            mImageAlert.setWillNotDraw(true);
        }
    }

    /**
     * 切换后改变Tab栏状态
     */
    private void clickTabbar(int sel) {
        // Re-selecting the current tab changes nothing. Example: going from tab 0 to tab 2 gives
        // text 2 the theme color and its active icon, resets text 0 to the normal color and icon,
        // and sets mLastChecked to 2.
        if (sel == mLastChecked) {
            return;
        }

        mTexts[sel].setTextColor(ContextCompat.getColor(this, R.color.theme_color));
        mTexts[sel].setCompoundDrawablesWithIntrinsicBounds(null, mDrawableActive[sel], null, null);
        mTexts[mLastChecked].setTextColor(ContextCompat.getColor(this, R.color.main_button_item_normal));
        mTexts[mLastChecked].setCompoundDrawablesWithIntrinsicBounds(null, mDrawableNormal[mLastChecked], null, null);
        mLastChecked = sel;
    }

    /**
     * 设置弹出菜单
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Reaches the internal menu class by reflection to turn on icons in the overflow
            // popup. If the class name differs or the call throws, the exception is only printed
            // and the menu opens without icons.
            if ("MenuBuilder".equalsIgnoreCase(menu.getClass().getSimpleName())) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }


    /**
     * Toolbar创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if (isself) {
            // When the station_share extra is true, the station menu is inflated; otherwise the
            // share-station menu is inflated. The two inflated menus decide which of the item ids
            // handled in onOptionsItemSelected can appear.
            getMenuInflater().inflate(R.menu.menu_station, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_share_station, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initBroadcast is removed here, so a later broadcast cannot
        // reach an activity that has been destroyed.
        super.onDestroy();
        // 注销广播
        mLocalBroadcastManager.unregisterReceiver(mBroadcast);
        if (mDeviceListFragment != null) {
            mDeviceListFragment = null;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_station;
    }

    /**
     * 菜单选项点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.edit_station_infor) {
            EditStationInfor();
            return true;
        } else if (item.getItemId() == R.id.new_device) {
            createNewDevice();
            return true;
        } else if (item.getItemId() == R.id.edit_device) {
            EditDeviceInfor();
            return true;
        } else if (item.getItemId() == R.id.delete_station) {
            DeleteStation();
            return true;
        } else if (item.getItemId() == R.id.share_station) {
            ShareStation();
            return true;
        } else if (item.getItemId() == R.id.cancel_collect) {
            CancelCollect();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void DeleteStation() {

        // The confirm text is the change_comfirm format string filled with the delete_station
        // label, and it is shown as HTML. The request is sent only after the positive button is
        // pressed.
        String tip = String.format(mContext.getResources().getString(R.string.change_comfirm), getString(R.string.delete_station));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(tip))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok),

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SolarAPI.deleteStation(mStationId, 1, mDeleteCallback);
                            }
                        })
                .create().show();
    }

    private void CancelCollect() {
        String tips = String.format(mContext.getResources().getString(R.string.change_comfirm), getString(R.string.cancel_share_station));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(ConvertUtil.textFromHtml(tips))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SolarAPI.cancelCollect(mStationId, mCancelCallBack);
                            }
                        })
                .create().show();
    }

    /**
     * On success this only shows a toast and closes the screen; it sends no broadcast, unlike
     * mDeleteCallback.
     */
    private final StringCallback mCancelCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase data = GsonUtils.toBean(JsonBase.class, response);
            // checkResponseState decides whether the parsed response counts as success. Nothing
            // happens here when it returns false.
            if (checkResponseState(mContext, data)) {
                showToastLong(R.string.cancel_success);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private void EditDeviceInfor() {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("station_id", mStationId);
        intent.putExtra("station_type", mTemplate);
        startActivity(intent);
    }

    private void EditStationInfor() {
        Intent intent = new Intent(this, EditStationActivity.class);
        intent.putExtra("station_id", mStationId);
        intent.putExtra("station_share", isself);
        // Uses STATION_REFRESH_CALLBACK_RESULT_CODE as the request code; onActivityResult expects
        // the same constant back as the result code.
        startActivityForResult(intent, Constant.STATION_REFRESH_CALLBACK_RESULT_CODE);
    }

    /**
     * 重写onActivityResult()
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据上面发送过去的请求吗来区别
        switch (requestCode) {
            case Constant.STATION_REFRESH_CALLBACK_RESULT_CODE:
                // A new, non-empty station name only changes the toolbar title. mStationName keeps
                // its launch value, so ShareStation still passes the name from the starting
                // extras.
                if (resultCode == Constant.STATION_REFRESH_CALLBACK_RESULT_CODE) {
                    Log.d(TAG, "onActivityResult: edit station name");
                    String stationName = data.getStringExtra("station_name");
                    if (stationName != null && !"".equals(stationName))
                        mToolbar.setTitle(stationName);
                }
                break;
            case Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE:
                // After a device is added, this switches to the device tab and asks the device
                // list fragment to reload its data.
                if (resultCode == Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE) {
                    Log.d(TAG, "onActivityResult: add device");
                    clickTabbar(SELECT_TAB_DEVICE);
                    mPager.setCurrentItem(SELECT_TAB_DEVICE, true);
                    mDeviceListFragment.getDeviceListData();
                }
                break;
        }

    }

    /**
     * 删除电站回调
     */
    private final StringCallback mDeleteCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase data = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, data)) {
                // Sends the station-finish action so every receiver registered for it closes,
                // including this activity's own receiver. The screen then shows a toast and
                // finishes.
                Intent intent = new Intent("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                showToastLong(R.string.delete_success);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };


    /**
     * 共享电站
     */
    private void ShareStation() {
        Intent myIntent = new Intent(this, ShareStationActivity.class);
        myIntent.putExtra("station_id", mStationId);
        myIntent.putExtra("station_name", mStationName);
        startActivity(myIntent);
    }

    /**
     * 新建一个设备
     */
    private void createNewDevice() {
        Intent intent = new Intent(this, ChooseDeviceActivity.class);
        // Uses DEVICE_REFRESH_CALLBACK_RESULT_CODE as the request code, so a matching result code
        // makes onActivityResult reload the device list.
        intent.putExtra("create_station_id", mStationId);
        intent.putExtra("create_station_increase_device", false);
        intent.putExtra("station_type_enum", mStationTypeEnum);
        startActivityForResult(intent, Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE);
    }
}
