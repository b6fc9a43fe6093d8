/*
 * Switches the classic Bluetooth device named by the "address" extra into a module mode through
 * BluetoothChecker. It then hands over to ChooseProtocolActivity on channel 1, or shows a
 * connection error and closes. A non-cancelable progress dialog stays up from onCreate until one
 * of the two callbacks runs; both wrap their work in runOnUiThread, so they can be invoked from
 * any thread. mHandler is passed to BluetoothChecker and turns connection status and data messages
 * into toasts.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.util.BluetoothChecker;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

public class BlueToothChatActivity extends EBaseActivity {

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * MAC address sent by BlueToothActivity under "address"; initView reads it before
     * changeModuleMode uses it.
     */
    private String mBluetoothAddress;

    private Context mContext;

    // Debugging
    public static final String TAG = "BlueToothChatActivity";

    // Name of the connected device
    private String mConnectedDeviceName = null;

    private ProgressDialog mPDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setContentView(R.layout.activity_bluechat);
        initView();
        // Must follow initView, because getRemoteDevice needs mBluetoothAddress to be set already.
        changeModuleMode();
    }

    private void initView() {
        setupToolBar();
        Intent intent = getIntent();
        mBluetoothAddress = intent.getStringExtra("address");
    }

    private void changeModuleMode() {
        // An empty message shows only the spinner; the dialog cannot be cancelled, so it stays
        // until nextStep or recheckOrFinish dismisses it.
        showPDialog("");
        final BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothAddress);
        // The first Runnable leads to the error alert and the second to the protocol screen;
        // BluetoothChecker decides which one runs.
        new BluetoothChecker(mHandler).changeModuleMode(mDevice
                , new Runnable() {
                    @Override
                    public void run() {
                        recheckOrFinish();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        nextStep();
                    }
                });
    }

    private void nextStep() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissPDialog();
                Intent intent = new Intent(mContext, ChooseProtocolActivity.class);
                // channel 1: classic bluetooth
                intent.putExtra("para_chanel", 1);
                // ChooseProtocolActivity receives the address under a different key from the one
                // this screen read.
                intent.putExtra("para_bluetooth_address", mBluetoothAddress);
                startActivity(intent);
                // Finishing removes this screen, so going back from the protocol screen skips it.
                finish();
            }
        });
    }

    private void recheckOrFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissPDialog();
                // Back cannot dismiss the alert; its only button finishes the activity.
                new AlertDialog.Builder(mContext)
                        .setMessage("无法连接蓝牙，请检查设备或重新配对！")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and can show toasts directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // connection state changed
                    // Any other arg1 value is ignored.
                    switch (msg.arg1) {
                        case 3: // connected
                            showToastLong("连接成功");
                            break;
                        case 2: // connecting
                            showToastLong("连接中");
                            break;
                    }
                    break;
                case 3:
                    //写入设备的数据
                    byte[] writeBuf = (byte[]) msg.obj;
                    // The whole written buffer is shown, whereas read messages use arg1 as the
                    // byte count.
                    String writeMessage = BytePrinter.hexEncode(writeBuf, 0, writeBuf.length);
                    showToastShort("Me:  " + writeMessage);
                    break;
                case 2:
                    //读取设备的数据
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = BytePrinter.hexEncode(readBuf, 0, msg.arg1);
                    // Only the first arg1 bytes of the buffer are encoded, so a 64-byte buffer
                    // with arg1 = 5 shows 5 bytes as hex.
                    showToastShort(mConnectedDeviceName + ":  " + readMessage);
                    break;
                case 4:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    // The name comes from the message Bundle under the key "device_name".
                    showToastLong("连接 " + mConnectedDeviceName);
                    break;
                case 5: // connection failed
                    showToastLong("无法连接设备");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    protected void showPDialog(String Message) {
        if (mPDialog != null) {
            mPDialog.setMessage(Message);
        } else {
            mPDialog = new ProgressDialog(this);
            mPDialog.setMessage(Message);
            // Unlike on the scan screens, back does not close this dialog, so the module mode
            // change cannot be interrupted from here.
            mPDialog.setCancelable(false);
            mPDialog.setCanceledOnTouchOutside(false);
        }
        mPDialog.show();
    }

    protected void dismissPDialog() {
        if (mPDialog != null) mPDialog.dismiss();
    }
}
