/*
 * Finds modules by UDP broadcast, lists them, and opens the next screen chosen by the
 * udp_search_flag extra when a row is tapped. setupData builds the handler and a UdpBroadcast
 * wired to udpListener, then calls myScan(true) to start a ten-second scan. Each received packet
 * is decoded in decodePacket and passed through mHandler to doMsg, which adds it to the adapter.
 * Flag 111 checks the module with HFWifiModule; for a newer module it also reads the protocol to
 * get a slave address, then opens ChooseProtocolActivity. Flag 222 opens WifiModuleSetActivity and
 * flag 333 opens ModuleConnectRouterActivity. mScanning decides which menu items
 * onCreateOptionsMenu shows, so each change to it is followed by invalidateOptionsMenu.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.adapter.UdpSearchAdapter;
import com.lanmevia.solarassist.connect.hfwifi.HFWifiModule;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.module.HFModule;
import com.lanmevia.solarassist.connect.hfwifi.udp.UdpBroadcast;
import com.lanmevia.solarassist.connect.util.LocalSetting;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.system.AppUtils;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;

/**
 * Udp广播搜索设备
 */
public class UdpSearchActivity extends EBaseActivity {
    private static final String TAG = UdpSearchActivity.class.getSimpleName();
    /**
     * Scan length in milliseconds: 1000 * 10 = 10000, so the timeout closes the broadcast ten
     * seconds after myScan(true).
     */
    private static final long SCAN_PERIOD = 1000 * 10;
    private UdpSearchAdapter mAdapter;
    private UdpBroadcast udpBroadcast = null;
    private Context mContext;
    /**
     * True from myScan(true) until the scan is stopped or times out. It is read only when the
     * options menu is rebuilt.
     */
    private boolean mScanning;
    /**
     * Sets what a tapped row does: 111 (also the default when the extra is missing), 222 or 333.
     * Any other value makes taps do nothing.
     */
    private int mUdpSearchFlag;
    /**
     * Created by the first showProgress call and reused after that.
     */
    private ProgressDialog mProgress;
    // 与其他各处一样用 module_wifi_ip（原为 wifi_module_ip，连接路由界面读不到）
    public static final String WIFI_MODULE_IP = "module_wifi_ip";
    /**
     * Intent key for the module ID sent to ModuleConnectRouterActivity.
     */
    public static final String WIFI_MODULE_NAME = "wifi_module_name";
    /**
     * IP of the last tapped module. The HFWifiModule callbacks read it later to build intents, so
     * it is set before any request starts.
     */
    private String mIp;
    private MyHandle mHandler;
    /**
     * Passed on unchanged to WifiModuleSetActivity as module_update. It is null if the extra was
     * not sent.
     */
    private String mModuleUpdate;
    /**
     * Tags the scan-timeout runnable, so myScan removes only that runnable and leaves queued
     * module messages alone.
     */
    private final Object mScanTimeoutToken = new Object();

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a finished
     * activity alive. Once the activity has been collected, messages are dropped.
     */
    private static class MyHandle extends Handler {
        private final WeakReference<UdpSearchActivity> mActivity;

        MyHandle(UdpSearchActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UdpSearchActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.doMsg(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udp_search);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar();
        initListView();
    }

    private void setupData() {
        // The handler binds to the thread running onCreate, which is the main thread, so doMsg and
        // the scan timeout run where the adapter and menu may be touched. It must exist before
        // myScan, which uses it.
        mHandler = new MyHandle(this);
        mUdpSearchFlag = getIntent().getIntExtra("udp_search_flag", 111);
        mModuleUpdate = getIntent().getStringExtra("module_update");
        // udpListener is an instance field initialiser, so it has already been set by the time
        // onCreate runs.
        udpBroadcast = new UdpBroadcast(udpListener);
        myScan(true);
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.listtview);
        mAdapter = new UdpSearchAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mItemClickListener);
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the monitor path shows the dialog here. The setting path shows its own inside
            // connectModuleForSetting, and the router path opens the next screen at once.
            if (mUdpSearchFlag == 111) {
                showProgress(getString(R.string.check));
                connectModuleForMonitor(position);
            } else if (mUdpSearchFlag == 222) {
                connectModuleForSetting(position);
            } else if (mUdpSearchFlag == 333) {
                jumpActivitySelectRouter(position);
            }
        }
    };

    /**
     * 进行用户点击模块列表，连接模块
     *
     * @param position listView 位置
     */
    private void connectModuleForMonitor(int position) {
        HFModule module = (HFModule) mAdapter.getItem(position);
        mIp = module.getIp();
        checkWifiModuleVersion();
    }

    private void connectModuleForSetting(int position) {
        HFModule module = (HFModule) mAdapter.getItem(position);
        mIp = module.getIp();
        showProgress(getString(R.string.check));
        new HFWifiModule(mIp).checkWifiModule(new HFWifiModule.OnResponseListener() {

            @Override
            public void onResponse(final boolean result) {
                // The UI work goes through runOnUiThread, so it runs on the main thread whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (result) {
                            // A module that passes the check is handed on with this fixed text as
                            // module_wifi_mode.
                            String string = "+ok=STA\r\n\r\n";
                            jumpToModuleSetting(string);
                        } else {
                            Toast.makeText(mContext, R.string.no_support_setting, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * 进行用户点击模块列表，连接模块
     *
     * @param position listView 位置
     */
    private void jumpActivitySelectRouter(int position) {
        // Starts ModuleConnectRouterActivity with the module's IP and ID, then closes this screen.
        // No network request is made on this path.
        HFModule module = (HFModule) mAdapter.getItem(position);
        mIp = module.getIp();
        String mIp = module.getIp();
        String moduleID = module.getModuleID();
        Intent intent = new Intent(UdpSearchActivity.this, ModuleConnectRouterActivity.class);
        intent.putExtra(WIFI_MODULE_IP, mIp);
        intent.putExtra(WIFI_MODULE_NAME, moduleID);
        startActivity(intent);
        finish();
    }

    private void jumpToModuleSetting(String moduleMode) {
        Intent intent = new Intent(UdpSearchActivity.this, WifiModuleSetActivity.class);
        intent.putExtra("module_wifi_ip", mIp);
        intent.putExtra("module_wifi_mode", moduleMode);
        intent.putExtra("module_update", mModuleUpdate);
        startActivity(intent);
        finish();
    }

    /**
     * First step of the monitor path. A module that answers the check goes on to readSlaveAddress;
     * one that does not goes straight to ChooseProtocolActivity. The dialog opened on tap stays up
     * until one of those two steps dismisses it.
     */
    private void checkWifiModuleVersion() {
        new HFWifiModule(mIp).checkWifiModule(new HFWifiModule.OnResponseListener() {
            @Override
            public void onResponse(boolean result) {
                if (result) {
                    readSlaveAddress();
                } else {
                    connectToOldHfModule();
                }
            }
        });
    }

    /**
     * This path sends wifi_module_version 1 and no slave address.
     */
    private void connectToOldHfModule() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Intent intent = new Intent(mContext, ChooseProtocolActivity.class);
                intent.putExtra("module_wifi_ip", mIp);
                intent.putExtra("wifi_module_version", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * On success, the slave address comes from HFGetProtocolMessage.decodeResultString. If the
     * request fails, the address falls back to "1".
     */
    private void readSlaveAddress() {
        new HFWifiModule(mIp).getProtocol(new HFWifiModule.OnResponseListener2() {
            @Override
            public void onResponse(boolean result, String response) {
                if (result) {
                    HFSetProtocolMessage.ProtocolInfo info = HFGetProtocolMessage.decodeResultString(response);
                    jumpToNewHfModule(info.slaveAddress);
                } else {
                    jumpToNewHfModule("1");
                }
            }
        });
    }

    /**
     * This path sends wifi_module_version 100. A slave address of "0" is replaced by "1": a reply
     * of "0" sends "1", while "5" is sent as is.
     */
    private void jumpToNewHfModule(final String slaveAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Intent intent = new Intent(mContext, ChooseProtocolActivity.class);
                intent.putExtra("module_wifi_ip", mIp);
                intent.putExtra("wifi_module_version", 100);
                if ("0".equals(slaveAddress)) {
                    intent.putExtra("wifi_slave_address", "1");
                } else {
                    intent.putExtra("wifi_slave_address", slaveAddress);
                }
                finish();
                startActivity(intent);
            }
        });
    }

    private void decodePacket(DatagramPacket packet) {
        // Only getLength() bytes are decoded, because the packet's buffer can be larger than the
        // payload.
        String str = new String(packet.getData(), 0, packet.getLength());
        Log.d(TAG, str);
        // Packets whose text is exactly this string are ignored and never reach the list.
        if (str.equals("HF-A11ASSISTHREAD")) {
            return;
        }
        // Text that decodeBroadcast2Module cannot turn into a module gives null and is dropped. A
        // decoded module is sent as message 1 with the module as obj, and doMsg adds it on the
        // handler's thread.
        HFModule module = HFModule.decodeBroadcast2Module(str);
        if (module != null) {
            Message msg = mHandler.obtainMessage(1, module);
            mHandler.sendMessage(msg);
        }
    }

    private void showProgress(String info) {
        if (mProgress == null) {
            // The dialog is indeterminate and not cancelable, so the user cannot close it; only
            // dismissProgress does.
            mProgress = ProgressDialog.show(mContext, null, info, true, false, null);
        } else {
            mProgress.setMessage(info);
            mProgress.show();
        }
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_ssid, menu);
        showMenuItem(menu);
        return true;
    }

    private void showMenuItem(Menu menu) {
        // Skip stays hidden unless this is a debug build or the current device version is 2.
        menu.findItem(R.id.menu_skip).setVisible(false);
        if (AppUtils.isDebug() || DeviceManager.getInstance().getCurrentVersion() == 2) {
            menu.findItem(R.id.menu_skip).setVisible(true);
        }
        changeMenuItem(menu);
    }

    private void changeMenuItem(Menu menu) {
        // While scanning, the stop item and a spinner on the refresh item are shown. Otherwise the
        // scan item is shown and the spinner is removed.
        if (mScanning) {
            showScanItem(menu);
        } else {
            showStopItem(menu);
        }
    }

    private void showScanItem(Menu menu) {
        menu.findItem(R.id.menu_stop).setVisible(true);
        menu.findItem(R.id.menu_scan).setVisible(false);
        menu.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress);
    }

    private void showStopItem(Menu menu) {
        menu.findItem(R.id.menu_stop).setVisible(false);
        menu.findItem(R.id.menu_scan).setVisible(true);
        menu.findItem(R.id.menu_refresh).setActionView(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_scan) {
            // The list is emptied before rescanning, so it is rebuilt only from the replies to the
            // new scan.
            mAdapter.clearMyItems();
            mAdapter.notifyDataSetChanged();
            myScan(true);
        } else if (id == R.id.menu_stop) {
            myScan(false);
        } else if (id == R.id.menu_skip) {
            // Skip opens protocol selection without a found module, sending wifi_module_version 0
            // and the host from LocalSetting.host.
            Intent intent = new Intent(mContext, ChooseProtocolActivity.class);
            intent.putExtra("module_wifi_ip", LocalSetting.host("172.16.1.56"));
            intent.putExtra("wifi_module_version", 0);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * Enabling starts the broadcast and schedules a close after SCAN_PERIOD; disabling closes at
     * once. Any earlier queued timeout is removed first, so only the latest scan's timeout fires.
     */
    private void myScan(boolean enable) {
        mHandler.removeCallbacksAndMessages(mScanTimeoutToken);
        if (enable) {
            mScanning = true;
            // Example: a scan started at t and restarted at t+4 s loses its first timeout, so the
            // broadcast closes at t+14 s, not t+10 s.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    invalidateOptionsMenu();
                    if (udpBroadcast != null) {
                        udpBroadcast.close();
                    }
                }
            }, mScanTimeoutToken, SystemClock.uptimeMillis() + SCAN_PERIOD);
            // udpBroadcast is built in setupData before the first scan, which is why there is no
            // null check here, unlike in the timeout and stop branches.
            udpBroadcast.start();
        } else {
            mScanning = false;
            if (udpBroadcast != null) {
                udpBroadcast.close();
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Runs on the handler's thread. The adapter ignores a module it already holds, so repeated
     * broadcasts from one module make a single row.
     */
    public void doMsg(Message msg) {
        HFModule module = (HFModule) msg.obj;
        mAdapter.addMyItem(module);
        mAdapter.notifyDataSetChanged();
    }

    private final UdpBroadcast.OnRecieveListener udpListener = new UdpBroadcast.OnRecieveListener() {
        @Override
        public void onResponse(DatagramPacket datagramPacket) {
            decodePacket(datagramPacket);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the broadcast whenever the screen is paused. mScanning and any queued timeout
        // stay as they were.
        udpBroadcast.close();
    }

    @Override
    protected void onDestroy() {
        if (udpBroadcast != null) {
            // finish() is called here, where pause and the timeout call close(). Removing every
            // callback and message afterwards keeps the timeout and module messages from running
            // after destruction.
            udpBroadcast.finish();
        }
        mHandler.removeCallbacksAndMessages(null);
        dismissProgress();
        super.onDestroy();
    }
}
