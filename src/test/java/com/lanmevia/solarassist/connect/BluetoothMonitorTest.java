/*
 * Drives the app's Bluetooth screens under Robolectric from the home screen to the device screen.
 * One path uses a paired classic device and one a scanned BLE device, and further tests cover
 * enabling Bluetooth and cancelling a scan. Two shadows route the app's traffic into sModule: each
 * RFCOMM socket gets a thread serving it, and each characteristic write is fed to a session whose
 * reply comes back as a notification. Every test starts with the adapter on and the Bluetooth and
 * location permissions granted, and tearDown() closes Local.
 */
package com.lanmevia.solarassist.connect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanmevia.solarassist.connect.activity.BlueToothActivity;
import com.lanmevia.solarassist.connect.activity.BlueToothBLEActivity;
import com.lanmevia.solarassist.connect.activity.BlueToothChatActivity;
import com.lanmevia.solarassist.connect.activity.ChooseProtocolActivity;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import standin.hfmodule.HFModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Classic Bluetooth and BLE from the home screen to the device screen. Robolectric's Bluetooth
 * shadows give the paired list, the scan results, the socket's streams and the GATT callbacks; the
 * streams and the GATT writes go to the module stand-in's frame handling (its Bluetooth serial
 * adapter), which passes Modbus RTU on to the inverter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothMonitorTest.SerialDevice.class, BluetoothMonitorTest.SerialGatt.class})
public class BluetoothMonitorTest {
    // Static because Robolectric creates the shadow instances itself, so they can reach the module
    // only through a static field. setUp() sets it before any screen opens a link.
    private static HFModuleStandIn sModule;
    private Local local;
    private BluetoothAdapter adapter;

    /** Each RFCOMM socket the app opens is bridged to a new link of the serial adapter. */
    @Implements(BluetoothDevice.class)
    public static class SerialDevice extends ShadowBluetoothDevice {
        /**
         * Each call starts a thread that serves sModule over the socket's two pipes. What the app
         * writes arrives through the output sink, and replies go back through the input feeder
         * that the app reads from.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // a new socket each time (Robolectric's own keeps one, closed after the first use)
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket streams = shadowOf(socket);
            new Thread(() -> {
                try {
                    sModule.serve(streams.getOutputStreamSink(), streams.getInputStreamFeeder());
                } catch (IOException ignored) {
                    // the app's end went away
                }
            }).start();
            return socket;
        }

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean auto, BluetoothGattCallback callback) {
            BluetoothGatt gatt = super.connectGatt(context, auto, callback);
            // One primary service holds a writable characteristic first and a notifying one
            // second. SerialGatt relies on that order, while RTUBLEMasterConnection finds both by
            // their properties. The random UUIDs mean nothing can match them by UUID.
            BluetoothGattService serial = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            serial.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            serial.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            shadowOf(gatt).addDiscoverableService(serial);
            gatt.connect();
            return gatt;
        }
    }

    /** A write goes to the serial adapter; its reply comes back as a notification. */
    @Implements(BluetoothGatt.class)
    public static class SerialGatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt real;
        /**
         * One session per GATT object, created on the first write, so all writes over one link
         * share that session's state.
         */
        private HFModuleStandIn.Session link;

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic write) {
            link = link != null ? link : sModule.new Session();
            byte[] reply = link.feed(write.getValue());
            // The success callback fires on the caller's thread inside writeCharacteristic(). The
            // app clears its written flag before calling, so this callback still ends its wait.
            getGattCallback().onCharacteristicWrite(real, write, BluetoothGatt.GATT_SUCCESS);
            // A write that completes no reply yields an empty array and no notification.
            if (reply.length > 0) {
                // Index 1 is the notify characteristic added in connectGatt(). It is the same
                // object the app picked, so the app's onCharacteristicChanged accepts it.
                BluetoothGattCharacteristic notify = write.getService().getCharacteristics().get(1);
                notify.setValue(reply);
                getGattCallback().onCharacteristicChanged(real, notify);
            }
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        local = new Local("ea50ktlsi");
        local.inverter.setRegister(0x8001, 1);
        local.inverter.setRegister(0x8002, 4);
        // Must be assigned before any activity starts, since both shadows read it on each new
        // socket or first write.
        sModule = local.module;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        local.close();
    }

    private static void pick(ListView list, int position) {
        // Positions in an ExpandableListView are flat, counting group headers and children
        // together.
        list.performItemClick(null, position, position);
    }

    private static void toDeviceScreen(android.app.Activity from) {
        ChooseProtocolActivity choose = Local.next(from, ChooseProtocolActivity.class);
        ListView protocols = (ListView) choose.findViewById(R.id.activity_device_chose_list);
        // Unlike pick(), this click passes a real row view built by the adapter. The device screen
        // must then show the 185.0 kWh text.
        protocols.performItemClick(protocols.getAdapter().getView(3, null, protocols), 3, 3);
        Local.shows(Local.next(choose, DeviceMainActivity.class), "185.0 kWh");
    }

    @Test
    public void aPairedDevicesInverterValuesShowOnTheDeviceScreen() {
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("EAST-BT");
        // The only bonded device, so it is the sole child of the paired group.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_bluetooth_module).performClick();
        BlueToothActivity list = Local.next(home, BlueToothActivity.class);
        // flat position 1: the first child of the expanded "paired" group
        pick((ExpandableListView) list.findViewById(R.id.bluetooth_listview), 1);
        toDeviceScreen(Local.next(list, BlueToothChatActivity.class));
    }

    @Test
    public void afterBluetoothIsSwitchedOnTheTappedTileOpensItsOwnScreen() {
        // The adapter starts off, so the BLE tile has to ask for Bluetooth first.
        shadowOf(adapter).setEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_blue_setting).performClick();
        android.content.Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The adapter is switched on before the OK result is delivered, so the result handler
        // finds Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        shadowOf(home).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertEquals(BlueToothBLEActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedBleDevicesInverterValuesShowOnTheDeviceScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_blue_setting).performClick();
        BlueToothBLEActivity list = Local.next(home, BlueToothBLEActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_search);
        // Feeds one scan result straight to the single registered LE callback, with an empty scan
        // record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("66:55:44:33:22:11"), -60, new byte[0]);
        ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.bluetooth_listview);
        // the list refreshes when the 10 s scan ends
        Local.waitFor(() -> devices.getExpandableListAdapter().getChildrenCount(1) == 1 && !shadowOf(adapter).getLeScanCallbacks().iterator().hasNext());
        // flat position 2: group "paired" (empty), group "available", its first child
        pick(devices, 2);
        toDeviceScreen(list);
    }

    /** Back on a second scan's dialog ends the LE scan and empties the shown list, so no stale row is left to tap. */
    @Test
    public void backOnTheScanDialogStopsTheScanAndRefreshesTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_blue_setting).performClick();
        BlueToothBLEActivity list = Local.next(home, BlueToothBLEActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_search);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("66:55:44:33:22:11"), -60, new byte[0]);
        ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.bluetooth_listview);
        // Three flat rows are the two group headers plus the one found device, and by then the
        // scan has stopped.
        Local.waitFor(() -> devices.getCount() == 3 && !shadowOf(adapter).getLeScanCallbacks().iterator().hasNext());

        shadowOf(list).clickMenuItem(R.id.menu_search);
        // cancel() is what back does on a cancelable dialog.
        ShadowDialog.getLatestDialog().cancel();
        // Runs the posted main-thread work, so the scan stop and the list refresh happen before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(adapter).getLeScanCallbacks().iterator().hasNext());
        // Only the two group headers remain.
        assertEquals(2, devices.getCount());
    }
}
