/*
 * Shows two lists for the connected device, one of device details and one of version details, both
 * supplied by a DeviceInfor chosen from DeviceManager's current device type. onCreate inflates the
 * layout and finds the two ListViews, then builds the DeviceInfor, attaches its two adapters,
 * sizes the lists and asks it to refresh. The refresh menu item repeats only that last step. The
 * same DeviceInfor instance lives for the whole activity, so each refresh reuses the adapters
 * already attached.
 */
package com.lanmevia.solarassist.device.dispatch.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInforImpl;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

/**
 * 设备信息
 */

public class DeviceInforActivity extends EBaseActivity{

    private Context mContext;
    private ListView mDeviceListView;
    private ListView mVersionListView;

    private DeviceInfor mDeviceInfor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_device_infor);
        initView();
        initData();
    }

    private void initView(){
        setupToolBar();
        initListView();
    }

    private void initListView(){
        mDeviceListView = (ListView) findViewById(R.id.activity_device_message);
        mVersionListView = (ListView) findViewById(R.id.activity_device_version);
    }

    private void initData(){
        // Order matters: the DeviceInfor must exist before its adapters are read, and the adapters
        // must be attached before the lists are sized.
        initDeviceInfor();
        matchAdapter();
        measureListViewHeight();
        refreshData();
    }

    private void initDeviceInfor(){
        String deviceName = DeviceManager.getInstance().getDeviceType();
        mDeviceInfor = new DeviceInforImpl().deviceDispense(deviceName);
        mDeviceInfor.initData(mContext);
    }

    private void matchAdapter(){
        // If either adapter is missing, neither list gets one, and both lists stay empty.
        if(mDeviceInfor.getDeviceAdapter() == null || mDeviceInfor.getVersionAdapter() == null){
            return;
        }

        mDeviceListView.setAdapter(mDeviceInfor.getDeviceAdapter());
        mVersionListView.setAdapter(mDeviceInfor.getVersionAdapter());
    }

    private void measureListViewHeight() {
        ListViewUtil.setListViewHeightBasedOnChildren(mDeviceListView);
        ListViewUtil.setListViewHeightBasedOnChildren(mVersionListView);
    }

    private void refreshData(){
        mDeviceInfor.refreshData(mContext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes the activity; in every branch the item is still passed on to the
        // superclass.
        if (itemId == android.R.id.home) {
            this.finish();
        } else if (itemId == R.id.item_refresh) {
            refreshData();
        }
        return super.onOptionsItemSelected(item);
    }
}
