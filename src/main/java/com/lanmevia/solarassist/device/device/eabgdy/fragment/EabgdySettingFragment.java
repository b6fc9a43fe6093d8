/*
 * Declares a settings fragment whose shown behavior is limited to inflating its layout in
 * onCreateView. The class also holds constants for addresses, request codes and update steps, plus
 * fields for a Bluetooth connection, a file and firmware transfer progress. None of these are read
 * by the shown methods.
 */
package com.lanmevia.solarassist.device.device.eabgdy.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.solar.Solar0x06;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.io.File;

public class EabgdySettingFragment extends Fragment {

    private static final int ADDRESS_DEVICE_Battery_Control = 6;
    private static final int ADDRESS_DEVICE_Enable = 0;
    private static final int ADDRESS_DEVICE_ON_OFF = 5;
    private static final int ADDRESS_MAIN = 1;
    private static final int FILE_SELECT_CODE = 0;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int SEND_FIRMWARE_DATA = 21;
    /**
     * The update step codes come in request and response pairs, each response one above its
     * request: 19/20, 21/22, 23/24, and 1/2 for the update request.
     */
    private static final int SEND_FIRMWARE_DATA_RESPONSE = 22;
    private static final int SEND_FIRMWARE_INFO = 19;
    private static final int SEND_FIRMWARE_INFO_RESPONSE = 20;
    private static final String TAG = EabgdySettingFragment.class.getSimpleName();
    private static final int UPDATE_FUNCTION_CODE = 69;
    private static final int UPDATE_REQUEST_CODE = 1;
    private static final int UPDATE_REQUEST_CODE_RESPONSE = 2;
    private static final int UPDATE_TRIGGER = 23;
    private static final int UPDATE_TRIGGER_RESPONSE = 24;
    /**
     * The two storage permission names, kept together as one array.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private int FileLength;
    BluetoothDevice bdevice;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic characteristic_read;
    BluetoothGattCharacteristic characteristic_write;
    private File file;
    private BluetoothAdapter mBluetoothAdapter;
    private View mView;
    private Context mContext;
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private byte[] sendbyte;
    private Solar0x06 solar0x06_1;
    private SolarDevice device = null;
    private String mDeviceAddress = "00:11:22:33:44:55";
    private int connectStatue = 0;
    private String str = "1";
    private int sendlength = 0;
    private int sum = 0;
    private int lastlength = 0;
    private int maxlength = 0;
    /**
     * Two-byte version buffer, starting as zeros.
     */
    private byte[] fileversion = {0, 0};
    private Boolean cancelupdate = false;
    private Boolean isupadate = false;
    private int nowindex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_hornet_setting layout; attachToRoot is false because the fragment
        // manager attaches the view.
        mView = inflater.inflate(R.layout.fragment_hornet_setting, container, false);

        return mView;
    }


}
