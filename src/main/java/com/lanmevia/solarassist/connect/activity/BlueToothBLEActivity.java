/*
 * Lists bonded and BLE-scanned Bluetooth devices in two groups, and on a tap opens
 * ChooseProtocolActivity with the device name, the address and channel 2. Bonded devices are
 * loaded once in initView. The search menu item, after a location permission check on Android M
 * and later, clears the found list, shows a progress dialog and runs a timed LE scan whose
 * callback collects unbonded devices. The found list is the same object as mSearchList index 1,
 * which BlueToothBleAdapter reads, so new entries appear only after notifyDataSetChanged at the
 * timed stop or on dialog cancel. mHandler holds the pending stop, and onDestroy and the dialog
 * cancel both remove it.
 */
package com.lanmevia.solarassist.connect.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BlueToothBLEActivity extends EBaseActivity {
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Header titles for the two groups, index-aligned with mSearchList.
     */
    private List<String> deviceList;

    private List<BluetoothDevice> mNewDeviceList;

    private List<BluetoothDevice> mPairedDeviceList;

    /**
     * Group 0 holds bonded devices and group 1 holds scan results; the adapter and the click
     * handler both index into it by group position.
     */
    private List<List<BluetoothDevice>> mSearchList;

    private ExpandableListView listView;

    private BlueToothBleAdapter mAdapter;

    private Context mContext;

    private ProgressDialog mPDialog;

    private final int PERMISSION_REQUEST_COARSE_LOCATION = 0x0B01;

    /**
     * Created in onCreate on the main thread, so the posted scan stop also runs there.
     */
    private Handler mHandler;

    private String moduleUpdate;

    private String blueConnect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before any scan can start, because sacnBle posts the timed stop on it.
        mHandler = new Handler();
        setContentView(R.layout.activity_bluetooth);

        initData();

        initView();
    }

    private void initData() {
        // A missing module_update shows an error toast but does not stop the screen from loading.
        moduleUpdate = getIntent().getStringExtra("module_update");
        blueConnect = getIntent().getStringExtra("bluetooch_connection");
        if (moduleUpdate == null) {
            showToastLong(R.string.parameter_error);
        }
    }

    private void initView() {

        setupToolBar();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        deviceList = new ArrayList<>();
        deviceList.add(getString(R.string.bonded_device));
        deviceList.add(getString(R.string.available_device));

        mNewDeviceList = new ArrayList<>();
        mPairedDeviceList = new ArrayList<>();

        mSearchList = new ArrayList<>();

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Devices are kept as BluetoothDevice objects rather than strings, so the adapter
                // can show name and address on separate lines.
                mPairedDeviceList.add(device);
            }
        }

        // Explicit indexes keep group 0 as bonded and group 1 as found, matching the order of
        // deviceList.
        mSearchList.add(0, mPairedDeviceList);
        mSearchList.add(1, mNewDeviceList);

        initListview();
    }

    private void initListview() {
        mAdapter = new BlueToothBleAdapter(mContext, mSearchList, deviceList);
        listView = (ExpandableListView) findViewById(R.id.bluetooth_listview);
        listView.setAdapter(mAdapter);

        // 遍历所有group,将所有项设置成默认展开
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                BluetoothDevice device = mSearchList.get(groupPosition).get(childPosition);
                if(device!=null){
                    Intent intent = new Intent(BlueToothBLEActivity.this, ChooseProtocolActivity.class);
                    intent.putExtra("DEVICE_NAME", device.getName());
                    intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                    // channel 2: BLE
                    intent.putExtra("para_chanel", 2);
                    // A running LE scan is stopped before leaving, so the callback no longer adds
                    // devices; the posted timed stop stays queued.
                    if (mScanning) {
                        mBluetoothAdapter.stopLeScan(paircallback);
                        mScanning = false;
                    }
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    public static final String TAG = "BlueToothBLEActivity";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blue_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            // From Android M onward a location permission is needed for scan results; older
            // versions scan at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Android M Permission check
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Scanning waits for onRequestPermissionsResult and does not start if the
                    // permission is refused.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                } else {
                    doDiscovery();
                }
            } else {
                doDiscovery();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 进行扫苗配对查找
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * True from sacnBle until the timed stop, a list click or cancelling the dialog ends the
     * scan. The click handler checks it before stopping the scan.
     */
    private Boolean mScanning = false;

    /**
     * Starts a BLE scan that reports through paircallback; callers clear the found list and show
     * the dialog first, as doDiscovery does.
     */
    public void sacnBle() {
        mScanning = true;
        // The stop is posted before the scan starts. With SCAN_PERIOD at 10000 ms, the scan ends
        // 10 seconds later or when the dialog is cancelled, and the list is refreshed then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same callback object used to start the scan is passed here, which is how the
                // adapter identifies the scan to stop.
                mBluetoothAdapter.stopLeScan(paircallback);
                mScanning = false;
                showToastLong(getString(R.string.scanning_finish));
                // The list is redrawn and the dialog closed only when no classic discovery is also
                // running.
                if (!mBluetoothAdapter.isDiscovering()) {
                    mAdapter.notifyDataSetChanged();
                    dismissPDialog();
                }
            }
        }, SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(paircallback);
    }

    /**
     * Called for each advertisement received, possibly many times per device, so repeats are
     * filtered below.
     */
    public BluetoothAdapter.LeScanCallback paircallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG, "onLeScan: " + device.getName() + "/t" + device.getAddress() + "/t" + device.getBondState());
            // Both contains and indexOf compare with BluetoothDevice.equals, so a device is added
            // once per scan however often it advertises.
            if (!mNewDeviceList.contains(device)) {//已经配对连接的过滤
                // Bonded devices are left out because group 0 already lists them.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (mNewDeviceList.indexOf(device) == -1) {
                        mNewDeviceList.add(device);
                    }
                }
            }
        }
    };

    private void doDiscovery() {
        // Drops the results of any earlier scan; the same list is then cleared again through
        // mSearchList index 1.
        mNewDeviceList.clear();
        mSearchList.get(1).clear();
        showPDialog(getString(R.string.scanning_device));
        sacnBle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            // An empty grantResults array counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doDiscovery();
            }
        }
    }

    BluetoothGatt bluetoothGatt;

    BluetoothGattService bluetoothGattServices;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            // Stops both the classic discovery and the LE scan, in case either is still running
            // when the screen closes.
            mBluetoothAdapter.stopLeScan(paircallback);
        }
        // Removes the pending timed stop so it cannot touch the dialog or the adapter after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        dismissPDialog();
    }


    /**
     * One dialog is reused across scans. Back cancels it, stops the classic discovery and the LE
     * scan, drops the timed stop and refreshes the list; touches outside are ignored.
     */
    protected void showPDialog(String Message) {
        if (mPDialog != null) {
            mPDialog.setMessage(Message);
        } else {
            mPDialog = new ProgressDialog(this);
            mPDialog.setMessage(Message);
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mBluetoothAdapter.cancelDiscovery();
                    mHandler.removeCallbacksAndMessages(null);
                    mBluetoothAdapter.stopLeScan(paircallback);
                    mScanning = false;
                    mAdapter.notifyDataSetChanged();
                }
            });
            mPDialog.setCanceledOnTouchOutside(false);
        }
        mPDialog.show();
    }

    protected void dismissPDialog() {
        if (mPDialog != null) mPDialog.dismiss();
    }

    BluetoothGattCharacteristic characteristic_jb;

    BluetoothGattCharacteristic characteristic_zd;

    private void enableNotification(boolean enable, BluetoothGatt blueToothGatt, BluetoothGattCharacteristic characteristic) {
        // Does nothing when either argument is null; otherwise it only sets the local notification
        // flag for the characteristic on this GATT client.
        if (blueToothGatt == null || characteristic == null) return;
        blueToothGatt.setCharacteristicNotification(characteristic, enable);
    }

}
