/*
 * Shows one station's details as two swipeable tabs, devices and alerts, plus a toolbar menu of
 * station actions. The Intent extras read in initToolBar are copied into both fragments'
 * arguments, so initToolBar must run before initFragment. mLastChecked records which tab is styled
 * active. clickTabbar keeps that styling in step with the pager whether the user taps a tab or
 * swipes. Menu items either open other screens or, after a confirmation dialog, call SolarAPI with
 * a callback that finishes the activity on success. A successful delete also sends the local
 * broadcast that this activity itself listens for.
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
import com.lanmevia.solarcloud.feature.station.edit.EditStationUpsActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ConvertUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.widget.MultipleViewPager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/*
 * UPS电站的详情
 */

public class StationUpsActivity extends BaseNetActivity implements View.OnClickListener
{
    private final static String TAG = StationUpsActivity.class.getSimpleName();
    /**
     * These indices are positions in mTexts, in both drawable arrays, in mFragmentList and in the
     * pager. Device must stay 0 and alert 1 to match the order used in initFragment and
     * initDrawableArray.
     */
    private final static int SELECT_TAB_DEVICE = 0;
    private final static int SELECT_TAB_ALERT = 1;

    /**
     * Image on the alert tab; tapping that tab calls setWillNotDraw(true) on it.
     */
    private ImageView mImageAlert;

    private Context mContext;
    private DeviceListFragment mDeviceListFragment;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Tab labels indexed by the tab constants. The array has four slots but only the two tab slots
     * are filled, and its length also sets the pager's offscreen page limit.
     */
    private TextView[] mTexts;
    private Drawable[] mDrawableNormal;
    private Drawable[] mDrawableActive;
    private MultipleViewPager mPager;
    private List<Fragment> mFragmentList;

    private String mStationName;
    private int mStationId;
    private int mTemplate;//电站类型
    private String templateCode;//电站类型
    private String mStationTypeEnum;//电站类型
    /**
     * Starts at 0, the device tab; clickTabbar treats this index as the label currently styled
     * active.
     */
    private int mLastChecked = 0;
    /**
     * Read from the "station_share" extra with getBoolean, so it is false when the extra is
     * absent. It chooses which menu is inflated and is passed on to the edit screen.
     */
    private  Boolean isself;//是否是自己的电站

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Views and fragments are set up before the broadcast receiver is registered.
        initView();
        initData();
    }

    private void initView()
    {
        // Runs first because it reads the extras that initFragment puts into the fragment
        // arguments.
        initToolBar();
        initTextViewArray();
        initDrawableArray();
        initFragment();
        // Needs mFragmentList and mTexts, which the two steps before it create.
        initViewPaper();
        initClickView();
    }

    private void initData()
    {
        initBroadcast();
    }

    /**
     * The receiver is unregistered in onDestroy; any broadcast with this action finishes the
     * activity.
     */
    private void initBroadcast()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mBroadcast, filter);
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.activity_ups_station;
    }

    @Override
    public void initToolBar()
    {
        // Absent extras give defaults: the name becomes "", the ints 0, the boolean false and the
        // other strings null.
        mStationName = getIntent().getExtras().getString("station_name","");
        mStationId = getIntent().getExtras().getInt("station_id");
        isself =getIntent().getExtras().getBoolean("station_share");
        mTemplate = getIntent().getExtras().getInt("station_type");
        mStationTypeEnum = getIntent().getExtras().getString("station_type_enum");
        templateCode = getIntent().getExtras().getString("station_code");
        setToolbarTitle(mStationName);
        super.initToolBar();

        /*自定义Toolbar弹出菜单主题*/
        mToolbar.setPopupTheme(R.style.ToolbarPopupTheme);
    }

    private void initTextViewArray()
    {
        mImageAlert = (ImageView) findViewById(R.id.image_alert);
        mTexts = new TextView[4];
        mTexts[SELECT_TAB_DEVICE] = (TextView) findViewById(R.id.textview_device);
        mTexts[SELECT_TAB_ALERT] = (TextView) findViewById(R.id.textview_alert);
    }

    private void initDrawableArray()
    {
        // Order must match the tab constants, so element 0 is the device icon and element 1 is the
        // alert icon.
        mDrawableNormal = new Drawable[]{
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_device_normal),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_alert_normal),
        };
        mDrawableActive = new Drawable[]{
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_device_active),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_alert_active),
        };
    }

    private void initFragment()
    {
        mDeviceListFragment = new DeviceListFragment();
        AlertFragment alertFragment = new AlertFragment();

        mFragmentList = new ArrayList<>();
        mFragmentList.add(mDeviceListFragment);
        mFragmentList.add(alertFragment);

        // One Bundle is shared by both fragments, so they get the same station id, type, enum and
        // code.
        Bundle bundle = new Bundle();
        bundle.putInt("station_id", mStationId);
        bundle.putInt("station_type",mTemplate);
        bundle.putString("station_type_enum",mStationTypeEnum);
        bundle.putString("station_code",templateCode);
        mDeviceListFragment.setArguments(bundle);
        alertFragment.setArguments(bundle);

        getFragmentManager().beginTransaction().commit();
    }

    private void initViewPaper()
    {
        mPager = (MultipleViewPager) findViewById(R.id.viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(adapter);
        // With a limit of 4 and only two pages, both fragments stay attached while the user
        // switches between tabs.
        mPager.setOffscreenPageLimit(mTexts.length);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Swipe path: the pager is already at this position, and clickTabbar restyles the
                // labels to match.
                if (position == SELECT_TAB_DEVICE)
                {
                    mPager.setCurrentItem(SELECT_TAB_DEVICE, true);
                    clickTabbar(SELECT_TAB_DEVICE);
                } else if (position == SELECT_TAB_ALERT)
                {
                    mPager.setCurrentItem(SELECT_TAB_ALERT, true);
                    clickTabbar(SELECT_TAB_ALERT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    private void initClickView()
    {
        findViewById(R.id.tab_device).setOnClickListener(this);
        findViewById(R.id.tab_alert).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Tap path: restyle first, then move the pager. The pager's onPageSelected then calls
        // clickTabbar again, which returns at once because mLastChecked already equals the index.
        if (id == R.id.tab_device)
        {
            clickTabbar(SELECT_TAB_DEVICE);
            mPager.setCurrentItem(SELECT_TAB_DEVICE, true);
        }

        if (id == R.id.tab_alert)
        {
            clickTabbar(SELECT_TAB_ALERT);
            mPager.setCurrentItem(SELECT_TAB_ALERT, true);
            // Runs only when the alert tab is tapped, not when the user swipes to it.
            mImageAlert.setWillNotDraw(true);
        }
    }

    /**
     * Only two labels are restyled: the new one gets the active icon and color, the previous one
     * the normal ones. Example: mLastChecked 0 and index 1 makes label 1 theme-colored with the
     * active alert icon, resets label 0, and sets mLastChecked to 1. An index equal to
     * mLastChecked changes nothing.
     */
    private void clickTabbar(int index)
    {
        if (index == mLastChecked)
        {
            return;
        }
        mTexts[index].setTextColor(ContextCompat.getColor(this, R.color.theme_color));
        mTexts[index].setCompoundDrawablesWithIntrinsicBounds(null, mDrawableActive[index],null,null);

        mTexts[mLastChecked].setTextColor(ContextCompat.getColor(this,R.color.main_button_item_normal));
        mTexts[mLastChecked].setCompoundDrawablesWithIntrinsicBounds(null,mDrawableNormal[mLastChecked],null,null);

        mLastChecked = index;
    }

    /**
     * When the menu's class simple name is MenuBuilder, reflection calls its
     * setOptionalIconsVisible(true) so overflow items show icons. Any exception is printed and the
     * menu still opens.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            if ("MenuBuilder".equalsIgnoreCase(menu.getClass().getSimpleName())) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A true isself inflates menu_station, otherwise menu_share_station. Item ids that the
        // inflated menu lacks simply never reach their branches below.
        if(isself) {
            getMenuInflater().inflate(R.menu.menu_station, menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_share_station, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each matched branch consumes the event by returning true; anything else goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.edit_station_infor)
        {
            EditStationInfor();
            return true;
        }

        if (item.getItemId() == R.id.new_device)
        {
            createNewDevice();
            return true;
        }

        if (item.getItemId() == R.id.edit_device)
        {
            EditDeviceInfor();
            return true;
        }

        if (item.getItemId() == R.id.delete_station)
        {
            DeleteStation();
            return true;
        }

        if (item.getItemId() == R.id.share_station)
        {
            ShareStation();
            return true;
        }
        if (item.getItemId() == R.id.cancel_collect)
        {
            CancelCollect();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShareStation() {
        Intent intent = new Intent(this,ShareStationActivity.class);
        intent.putExtra("station_id",mStationId);
        intent.putExtra("station_name",mStationName);
        startActivity(intent);
    }

    private void DeleteStation()
    {
        // The confirmation text fills the change_comfirm template with the action name and is
        // shown through ConvertUtil.textFromHtml. The null negative listener only dismisses the
        // dialog.
        String message = String.format(mContext.getResources().getString(R.string.change_comfirm), getString(R.string.delete_station));
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.tip)).setMessage(ConvertUtil.textFromHtml(message)).setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null).setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Sends the station id and the literal 3; the outcome is handled in
                // mDeleteCallback.
                SolarAPI.deleteStation(mStationId,3,mDeleteCallback);

            }
        }).create().show();
    }

    /**
     * On a response that checkResponseState accepts, shows a toast and finishes. Unlike delete, no
     * broadcast is sent.
     */
    private final StringCallback mCancelCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i)
        {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String s, int i)
        {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, s);

            if (checkResponseState(mContext, jsonBase))
            {
                 showToastLong(R.string.cancel_success);
                finish();
            }
        }

        @Override
        public void onAfter(int i)
        {
            super.onAfter(i);
        }
    } ;

    private final StringCallback mDeleteCallback = new StringCallback()
    {
        @Override
        public void onError(Call call, Exception e, int id)
        {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String result, int id)
        {
            // The raw body is parsed into JsonBase, and checkResponseState decides success.
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, result);

            if (checkResponseState(mContext, jsonBase))
            {
                showToastLong(R.string.delete_success);
                // This uses the same action registered in initBroadcast, so the activity's own
                // receiver gets it too. Its isFinishing check keeps it from calling finish a
                // second time.
                Intent intent=new Intent("com.lanmevia.solarcloud.CREATE_STATION_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                finish();
            }
        }

        @Override
        public void onAfter(int id)
        {
            super.onAfter(id);
        }
    };

    private void CancelCollect()
    {
        // Same dialog pattern as DeleteStation, with the cancel-share text and the cancelCollect
        // request.
        String message = String.format(mContext.getResources().getString(R.string.change_comfirm), getString(R.string.cancel_share_station));
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.tip)).setMessage(ConvertUtil.textFromHtml(message)).setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null).setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SolarAPI.cancelCollect(mStationId,mCancelCallBack);

            }
        }).create().show();
    }

    private void EditDeviceInfor()
    {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("station_id", mStationId);
        intent.putExtra("station_type",mTemplate);
        startActivity(intent);
    }

    private void EditStationInfor()
    {
        Intent intent = new Intent(this, EditStationUpsActivity.class);
        intent.putExtra("station_id", mStationId);
        intent.putExtra("station_share", isself);
        // The request code is the same constant that onActivityResult later expects as the result
        // code.
        startActivityForResult(intent, Constant.STATION_REFRESH_CALLBACK_RESULT_CODE);
    }

    private void createNewDevice()
    {
        Intent intent = new Intent(this, ChooseDeviceActivity.class);
        intent.putExtra("create_station_id", mStationId);
        intent.putExtra("station_type_enum",mStationTypeEnum);
        intent.putExtra("create_station_increase_device",false);
        // The false flag goes to ChooseDeviceActivity under "create_station_increase_device"; the
        // result comes back under DEVICE_REFRESH_CALLBACK_RESULT_CODE.
        startActivityForResult(intent, Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 874：编辑电站返回；996：新增设备返回
        if (requestCode == Constant.STATION_REFRESH_CALLBACK_RESULT_CODE && resultCode == Constant.STATION_REFRESH_CALLBACK_RESULT_CODE)
        {
            Log.d(TAG, "onActivityResult: edit station name");
            // Only a non-null, non-empty name replaces the toolbar title; otherwise the title
            // stays as it was.
            String stationName = data.getStringExtra("station_name");
            if (stationName != null && !"".equals(stationName)) {
                mToolbar.setTitle(stationName);
            }
        } else if (requestCode == Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE && resultCode == Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE)
        {
            Log.d(TAG, "onActivityResult: add device");
            // Switches to the device tab before asking the fragment to reload its list, so the
            // refreshed list is the visible page.
            clickTabbar(SELECT_TAB_DEVICE);
            mPager.setCurrentItem(SELECT_TAB_DEVICE, true);
            mDeviceListFragment.getDeviceListData();
        }
    }

    private final BroadcastReceiver mBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Skips finish when the activity is already finishing, for example after the delete
            // callback's own finish.
            if (!isFinishing())
            {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the receiver registered in initBroadcast so the manager no longer holds this
        // activity.
        mLocalBroadcastManager.unregisterReceiver(mBroadcast);
        // Drops the field reference to the device list fragment.
        if(mDeviceListFragment != null) {
            mDeviceListFragment = null;
        }
    }
}
