/*
 * Runs the main screen, which has a station-list tab and a user tab, both fragments declared in
 * the layout and switched by hiding one and showing the other. onCreate requests permissions if
 * needed, then initView sets up the views and initData registers a local broadcast receiver,
 * selects the list tab and checks for updates. The bottom tab bar is restyled through clickTabbar,
 * which tracks the highlighted tab in mPreChecked. Toolbar buttons open search, add-station or a
 * QR scanner. A scan result is parsed as JSON and either sent to SolarAPI.scanNotice or passed
 * straight to ScanLoginActivity.
 */
package com.lanmevia.solarcloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.dtr.zxing.activity.CaptureActivity;
import com.lanmevia.solarcloud.application.update.UpdateManager;
import com.lanmevia.solarcloud.base.permission.CheckPermissionsActivity;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.feature.person.exhibition.PersonFragment;
import com.lanmevia.solarcloud.feature.person.exhibition.ScanLoginActivity;
import com.lanmevia.solarcloud.feature.station.create.AddStationActivity;
import com.lanmevia.solarcloud.feature.station.create.SearchStationActivity;
import com.lanmevia.solarcloud.feature.station.list.StationListFragment;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CheckPermissionsActivity implements View.OnClickListener {

    private Context mContext;
    private PopupWindow popWnd;
    /**
     * Milliseconds allowed between two back presses for the second to leave the screen.
     */
    private static final int CLICK_EXIT_INTERVAL_TIME = 2 * 1000;
    /**
     * Tab indices into mTexArrays and both drawable arrays; index 1 is the map entry, which no
     * tab-switch method here selects.
     */
    private static final int TABBAR_LIST = 0;
    private static final int TABBAR_POSITION = 1;
    private static final int TABBAR_USER = 2;
    private StationListFragment mListFragment;

    private PersonFragment mPersonFragment;

    @BindView(R.id.tabbar_list)
    public LinearLayout mTabbarListLayout;

    /**
     * Array order (list, map, user) must match the TABBAR_* indices and the drawable arrays built
     * in initArrays.
     */
    @BindViews({R.id.textview_list, R.id.textview_map, R.id.textview_user})
    public TextView[] mTexArrays;

    private Drawable[] mDrawableNormalArrays;
    private Drawable[] mDrawableActiveArrays;

    /**
     * Index of the highlighted tab; its default 0 equals TABBAR_LIST, so the list tab counts as
     * selected from the start.
     */
    private int mPreChecked;
    private TextView mTvSwitch;

    /**
     * Starting at 0 makes the first back press always show the toast, since the current time minus
     * 0 exceeds 2000.
     */
    private long mExitTime = 0;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ImageView mImageRed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        PackageManager pkm = getPackageManager();
        boolean haspermission = (pkm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
        boolean hasPhonePermission = (pkm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (isNeedRequestPermission(haspermission, hasPhonePermission)) {
            requestPermission();
        }
        initView();
        initData();
    }

    private boolean isNeedRequestPermission(boolean haspermission, boolean hasPhonePermission) {
        // The storage grant only matters on API 23 and above, but a missing phone-state grant
        // triggers a request on any version; e.g. API 22 with storage denied and phone granted
        // returns false.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !haspermission) || !hasPhonePermission;
    };

    /**
     * Request code matched in onRequestPermissionsResult; other codes go to the base class.
     */
    private final int REQUEST_CODE = 23;
    private void requestPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE
                }, REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (grantResults.length == 2 && grantResults [0] == PackageManager.PERMISSION_GRANTED) {
                    if(grantResults [1] == PackageManager.PERMISSION_GRANTED) {

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public int getContentViewId() {
        // Sets the no-background theme as a side effect of supplying the layout id.
        setTheme(R.style.AppTheme_NoBackground);
        return R.layout.activity_main;
    }

    /**
     * initPopupWindow must run before setModeSwitch can show popWnd, and initTextview attaches the
     * mode_switch click listener.
     */
    private void initView() {
        initToolBar();

        initFragment();

        initArrays();

        initPopupWindow();

        initTextview();

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanmevia.solarcloud.getui.arrive");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy; mBroadcast handles the action added
        // above.
        mLocalBroadcastManager.registerReceiver(mBroadcast, intentFilter);
    }

    private void initTextview() {
        mTvSwitch = (TextView) findViewById(R.id.mode_switch);
        mImageRed = (ImageView) findViewById(R.id.image_alert_main);
        mTvSwitch.setOnClickListener(this);
    }

    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_mode_popwindow, null);

        popWnd = new PopupWindow(mContext);
        popWnd.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setContentView(view);
        // A background plus outside-touchable lets a touch outside the popup dismiss it, which in
        // turn restores the window alpha through poponDismissListener.
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setOnDismissListener(new poponDismissListener());

        LinearLayout remoteLayout = (LinearLayout) view.findViewById(R.id.linear_remote);

        LinearLayout localLayout = (LinearLayout) view.findViewById(R.id.linear_local);

        remoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remote option only dismisses the popup and leaves this screen open.
                popWnd.dismiss();
            }
        });

        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local option saves module 1, dismisses the popup and finishes this screen,
                // clearing popWnd as it goes.
                LoginDataUtil.saveModule(1);
                popWnd.dismiss();
                popWnd = null;
                finish();
            }
        });
    }

    private void initFragment() {
        // 初始化Fragment
        FragmentManager fManager = getSupportFragmentManager();

        // Both fragments are found by id and must be present, since every tab transaction hides
        // one and shows the other.
        mListFragment = (StationListFragment) fManager.findFragmentById(R.id.fragment_list);

        mPersonFragment = (PersonFragment) fManager.findFragmentById(R.id.fragment_user);
    }

    private void initArrays(){
        // 初始化Fragment下方默认不选中的图标数组
        mDrawableNormalArrays = new Drawable[]{
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_list_normal),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_map_normal),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_person_normal),
        };
        // 初始化Fragment下方选中的图标数组
        mDrawableActiveArrays = new Drawable[]{
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_list_active),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_map_active),
                ContextCompat.getDrawable(this, R.drawable.ico_tabbar_person_active)
        };
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Broadcast registration comes first so mImageRed updates can arrive once the screen is
        // set up.
        initBroadcast();
        // 默认选中首页列表选项卡
        mTabbarListLayout.performClick();
        // performClick ran clickTabbarList, whose clickTabbar call returned early because
        // mPreChecked was already 0; this reassignment keeps the list tab as the highlighted one.
        mPreChecked = TABBAR_LIST;

        // 检查更新
        UpdateManager updateManager = new UpdateManager(MainActivity.this, false);
        updateManager.checkUpdate();
    }

    @OnClick(R.id.tabbar_list)
    public void clickTabbarList() {
        FragmentManager fManager = getSupportFragmentManager();
        fManager.beginTransaction().hide(mPersonFragment).show(mListFragment).commit();
        clickTabbar(TABBAR_LIST);
    }

    @OnClick(R.id.station_search_button)
    public void searchStation() {
        startActivity(new Intent(this, SearchStationActivity.class));
    }

    @OnClick(R.id.station_scan_login)
    public void scanLogin() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The extra is read by the scanner; its result returns to onActivityResult under
        // SCAN_CODE_REQUEST_CODE.
        intent.putExtra("key_scan_login", 1);
        startActivityForResult(intent, Constant.SCAN_CODE_REQUEST_CODE);
    }

    @OnClick(R.id.station_add_button)
    public void clickAddStation() {
        startActivity(new Intent(this, AddStationActivity.class));
    }
    @OnClick(R.id.tabbar_user)
    public void clickTabbarUser() {
        FragmentManager fManager = getSupportFragmentManager();
        fManager.beginTransaction().hide(mListFragment).show(mPersonFragment).commit();
        clickTabbar(TABBAR_USER);
        // Hides the red marker that mBroadcast makes visible.
        mImageRed.setVisibility(View.GONE);
    }

    /**
     * 更改下方Tabbar被点击的样式
     */
    private void clickTabbar( int position) {

        // Clicking the already highlighted tab leaves the styling unchanged.
        if (position == mPreChecked) {
            return;
        }

        // E.g. moving from list (0) to user (2): the user text gets the theme colour and active
        // icon, the list text reverts to the normal colour and icon, and mPreChecked becomes 2.
        mTexArrays[position].setTextColor(ContextCompat.getColor(this, R.color.theme_color));
        mTexArrays[position].setCompoundDrawablesWithIntrinsicBounds(null, mDrawableActiveArrays[position], null, null);

        mTexArrays[mPreChecked].setTextColor(ContextCompat.getColor(this, R.color.main_button_item_normal));
        mTexArrays[mPreChecked].setCompoundDrawablesWithIntrinsicBounds(null,
                mDrawableNormalArrays[mPreChecked], null, null);

        mPreChecked = position;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.mode_switch:
                setModeSwitch();
                break;
        }
    }

    private void setModeSwitch() {
        // Shows the mode popup under the toolbar and dims the window to half opacity until it is
        // dismissed.
        popWnd.showAsDropDown(mToolbar);
        backgroundAlpha(0.5f);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole window's attributes; 1f restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Uses reflection to make icons visible in the overflow menu when its class is
        // MenuBuilder; any failure is printed and the menu still opens.
        if (menu != null) {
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

    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // The back key is always consumed here, so the default back handling never runs.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 连续两次点击返回键退出程序
     */
    private void exit() {

        // E.g. press at 10000 ms with mExitTime 0: toast, mExitTime becomes 10000; press at 11500:
        // gap 1500 is within 2000, so the task moves to the back without finishing; press instead
        // at 13000: toast again.
        if ((System.currentTimeMillis() - mExitTime) > CLICK_EXIT_INTERVAL_TIME) {
            Toast.makeText(this, getString(R.string.activity_home_click_again), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Matched on resultCode alone, for any request code: switches to the user tab, hides the
        // marker and refreshes the station list.
        if(resultCode == Constant.DELETE_STATION_TO_LIST){
            FragmentManager fManager = getSupportFragmentManager();
            fManager.beginTransaction().hide(mListFragment).show(mPersonFragment).commit();
            clickTabbar(TABBAR_USER);
            mImageRed.setVisibility(View.GONE);
            mListFragment.setRefresh();
        }else if(requestCode == Constant.SCAN_CODE_REQUEST_CODE && resultCode == 1221){
            sn = data.getStringExtra("sn");
            // Both values are cleared first so an earlier scan's values never carry over; if
            // parsing fails after qrcodeId is read, qrcodeId stays set while tscode stays null.
            qrcodeId = tscode = null;
            JSONObject object = null;
            try {
                object = new JSONObject(sn);
                qrcodeId = object.getString("qrcodeId");
                tscode = object.getString("tscode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With either value missing or empty, ScanLoginActivity opens at once with whatever
            // was found; otherwise the server is notified first and mCallback opens it.
            if(qrcodeId == null || "".equals(qrcodeId) || tscode == null || "".equals(tscode)){
                Intent i = new Intent(this,ScanLoginActivity.class);
                i.putExtra("sn",sn);
                i.putExtra("qrcodeId",qrcodeId);
                i.putExtra("tscode",tscode);
                startActivity(i);
            }else {
                SolarAPI.scanNotice(qrcodeId,tscode,mCallback);
            }
        }
    }
    /**
     * Scan values are held in fields because mCallback reads them later, when the network response
     * arrives.
     */
    private String sn;
    private String qrcodeId;
    private String tscode;
    private int sign = 0;

    /**
     * On error only a toast is shown; on any response ScanLoginActivity opens with the stored scan
     * values, without reading the response body.
     */
    private final StringCallback mCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {

            Intent intent=new Intent(MainActivity.this, ScanLoginActivity.class);
            intent.putExtra("sn",sn);
            intent.putExtra("qrcodeId",qrcodeId);
            intent.putExtra("tscode",tscode);

            startActivity(intent);

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in initBroadcast.
        mLocalBroadcastManager.unregisterReceiver(mBroadcast);

        super.onDestroy();
    }
    /**
     * Each received broadcast shows the red marker and calls mPersonFragment.setImage; opening the
     * user tab hides the marker again.
     */
    private final BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TAG","userClick:我到达啦！！！ ");
            mImageRed.setVisibility(View.VISIBLE);
            mPersonFragment.setImage();
        }
    };
}
