/*
 * Lists bonded and newly found classic Bluetooth devices in a two-group expandable list, and opens
 * BlueToothChatActivity for the one tapped. initView fills the bonded group once from the adapter.
 * The search menu item starts discovery, after a location permission check on Android M and later,
 * and the ACTION_FOUND broadcasts from that discovery fill the second group. Both groups hold
 * "name\naddress" strings in mSearchList, which BlueToothAdapter reads directly, so new entries
 * appear only after notifyDataSetChanged when discovery ends. The receiver is registered in
 * onCreate and unregistered in onDestroy, and one progress dialog covers each scan.
 */
package com.lanmevia.solarassist.connect.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.adapter.BlueToothAdapter;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BlueToothActivity extends EBaseActivity {

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Group header titles, in the same order as the groups in mSearchList: bonded first, available
     * second.
     */
    private List<String> deviceList;

    /**
     * Devices found by the current discovery; this is the same list object as mSearchList index 1,
     * so changes here are what the adapter shows.
     */
    private List<String> mNewDeviceList;

    private List<String> mPairedDeviceList;

    /**
     * The outer index is the group position used by both the adapter and the click handler: 0
     * holds bonded devices, 1 holds found devices.
     */
    private List<List<String>> mSearchList;

    private ExpandableListView listView;

    private  BlueToothAdapter mAdapter;

    private Context mContext;

    private ProgressDialog mPDialog;

    /**
     * Request code that onRequestPermissionsResult matches to tell this location request apart
     * from any other.
     */
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 0x0B01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bluetooth);

        initView();

        // Registered after initView so the lists and adapter that the receiver touches already
        // exist.
        registerRec();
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

        // Bonded devices are read only here, so a device paired while this screen is open does not
        // move into group 0 until the activity is created again.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Entries are formatted as name, newline, address; the click handler depends on
                // the address being the last 17 characters.
                mPairedDeviceList.add(device.getName() + "\n" + device.getAddress());
            }
        }

        // Explicit indexes fix the order, so group 0 matches the first header title and group 1
        // the second.
        mSearchList.add(0, mPairedDeviceList);
        mSearchList.add(1, mNewDeviceList);

        initListview();
    }

    private void initListview() {
        mAdapter = new BlueToothAdapter(mContext, mSearchList,deviceList);
        listView = (ExpandableListView)findViewById(R.id.bluetooth_listview);
        listView.setAdapter(mAdapter);

        // 遍历所有group,将所有项设置成默认展开
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String item = mSearchList.get(groupPosition).get(childPosition);
                // A colon-separated Bluetooth MAC address is 17 characters long, so for
                // "Meter\n00:11:22:33:44:55" (length 23) the substring starts at 23 - 17 = 6 and
                // yields just the address.
                String address = item.substring(item.length() - 17);
                Intent intent = new Intent(mContext, BlueToothChatActivity.class);
                intent.putExtra("address",address);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

    }



    private void registerRec() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Only these three actions reach mReceiver; it is unregistered in onDestroy so the
        // registration does not outlive the activity.
        registerReceiver(mReceiver, filter);
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // EXTRA_DEVICE is read before the action is known; the discovery-finished branch never
            // uses it, since that broadcast carries no device.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                String name = device.getName();
                // Bonded devices are skipped because group 0 already lists them.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String rssi = device.getName() + "\n" + device.getAddress();
                    // The string form doubles as the duplicate key, so a device reported several
                    // times in one scan is added once.
                    if (mNewDeviceList.indexOf(rssi) == -1) {
                        mNewDeviceList.add(rssi);
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {

                String BTName = device.getName();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Found devices were collected without refreshing the view; the list is redrawn
                // and the dialog closed here, once the adapter reports that it is no longer
                // discovering.
                showToastLong(getString(R.string.scanning_finish));
                if (!mBluetoothAdapter.isDiscovering()) {
                    mAdapter.notifyDataSetChanged();
                    dismissPDialog();
                }
            }
        }
    };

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
        }else if (item.getItemId() == R.id.menu_search) {
            // From Android M onward a runtime location permission is needed for discovery results;
            // older versions go straight to discovery.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Android M Permission check
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Discovery does not start here; it waits for onRequestPermissionsResult, and
                    // nothing happens if the user refuses.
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

    private void doDiscovery() {
        mNewDeviceList.clear();
        // mSearchList.get(1) is the same list as mNewDeviceList, so this clears the same entries
        // again.
        mSearchList.get(1).clear();
        showPDialog(getString(R.string.scanning_device));
        // Results arrive later through mReceiver; this call returns at once.
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull  String[] permissions,@NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            // An empty grantResults array, as from an interrupted request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doDiscovery();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; mContext is this activity.
        mContext.unregisterReceiver(mReceiver);
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        dismissPDialog();
    }


    /**
     * Creates the dialog on first use and afterwards only updates its message, so repeated scans
     * reuse one instance; back cancels it and stops discovery, while touches outside are ignored.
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
                }
            });
            mPDialog.setCanceledOnTouchOutside(false);
        }
        mPDialog.show();
    }

    protected void dismissPDialog() {
        if (mPDialog != null) mPDialog.dismiss();
    }
}
