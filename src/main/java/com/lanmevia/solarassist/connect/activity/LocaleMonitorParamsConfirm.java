/*
 * Collects Wi-Fi connection settings (IP, port, slave id, transport) for a solar device described
 * by the launching intent, checks them, and probes the device with identification reads before
 * opening the device's main screen. Intent extras fill mIP, the device type text and the module
 * version, and the spinner listener prefills the port and slave fields from them. Pressing connect
 * validates the fields, opens a SolarDevice, and runs a read chain chosen by mCommandType. Each
 * reply goes through ProtocolUnit.deviceIdentification: a match calls connectDevice, a mismatch
 * offers a protocol choice, and a failure offers forced entry or a full re-probe.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.util.InputCheckUtil;
import com.lanmevia.solarassist.connect.util.LocalSetting;
import com.lanmevia.solarassist.connect.util.ProtocolUnit;
import com.lanmevia.solarassist.connect.util.WifiManageUtil;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.system.AppUtils;

/**
 * 连接设置界面
 */

public class LocaleMonitorParamsConfirm extends EBaseActivity implements View.OnClickListener {
    private static final String TAG = LocaleMonitorParamsConfirm.class.getSimpleName();
    /**
     * Reset to 2 in readIdentification and decremented once per callback by the three
     * single-command listeners. Each probe therefore gets the first read plus one resend: the
     * first silent reply drops it to 1 and resends, and the second drops it to 0 and gives up.
     */
    private int mRetryCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connect);
        // initView must run before initData, because initData reads mDeviceTypeInfo and
        // mWifiModuleVersion and writes the text views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        setupToolBar();
        // Runs before the spinner is set up, so mIP is already set when the selection listener
        // first copies it into the IP field.
        checkParams();
        initEditText();
        initTextView();
        initWifiModuleVersion();
        initSpinner();
        initOnClickView();
    }


    private void checkParams() {
        mIP = getIntent().getStringExtra("module_wifi_ip");
        mDeviceTypeInfo = getIntent().getStringExtra("device_type");
        // finish() does not stop the rest of onCreate, so the later init steps still run. initData
        // returns early when the type is null.
        if (mIP == null || mDeviceTypeInfo == null){
            Log.e(TAG,"initIp: mIP is null");
            finish();
        }
    }

    private void initWifiModuleVersion() {
        // Defaults to 0 when the extra is absent, which gives the "NONE" label and the port 502
        // prefill for spinner position 0.
        mWifiModuleVersion = getIntent().getIntExtra("wifi_module_version",0);
        if (mWifiModuleVersion == 100){
            // mWifiHack is static on SolarDevice, so it applies to every instance in the process.
            // It is reassigned here each time this screen is created.
            SolarDevice.mWifiHack = true;
            String strSlave = getIntent().getStringExtra("wifi_slave_address");
            if (strSlave != null){
                // Needs initEditText to have run first. The spinner's version-100 branch leaves
                // the slave field alone, so this value stays.
                mEdtSlave.setText(strSlave);
            }
        }else {
            SolarDevice.mWifiHack = false;
        }
    }

    private void initTextView(){
        mTextWifiModuleVersion = (TextView) findViewById(R.id.wifi_module_version);
        mTextDeviceTypeInfo = (TextView) findViewById(R.id.device_type_info);
    }
    private EditText mEdtSlave, mEdtIp, mEdtPort;
    private Spinner mSpinner;
    private int mWifiModuleVersion;
    private TextView mTextWifiModuleVersion,mTextDeviceTypeInfo;
    //初始化控件
    private void initEditText() {
        mEdtSlave = (EditText) findViewById(R.id.chose_slave);
        mEdtIp = (EditText) findViewById(R.id.chose_ip);
        mEdtPort = (EditText) findViewById(R.id.chose_port);
    }
    private void initSpinner() {
        // The array order matters: initSolarDevice maps position 0 to channel 3 and any other
        // position to channel 1.
        final String[] choiceRecies = {"MODBUS_RTU_OVER_TCP", "MODBUS_TCP"};
        mSpinner = (Spinner) findViewById(R.id.chose_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choiceRecies);
        mSpinner.setAdapter(adapter);
        //监听下拉框
        setSpinnerItemClick();
    }

    private void setSpinnerItemClick() {
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    if (mWifiModuleVersion == 100){
                        mEdtPort.setText(R.string.number_8899);
                        mEdtIp.setText(mIP);
                    }else if (mWifiModuleVersion == 1) {
                        mEdtIp.setText(mIP);
                        // equals is called on the value returned by LocalSetting.host, not on mIP,
                        // so a null mIP only makes the comparison false.
                        if (LocalSetting.host("10.10.100.240").equals(mIP)) {
                            mEdtPort.setText(R.string.number_8088);
                            mEdtSlave.setText(R.string.number_254);
                        } else {
                            mEdtPort.setText(R.string.number_8899);
                            mEdtSlave.setText("1");
                        }

                    }else {
                        mEdtIp.setText(mIP);
                        mEdtPort.setText(R.string.number_502);
                        mEdtSlave.setText("1");
                    }
                } else if (position == 1) {
                    // Position 1 resets all three fields whatever the module version is. This
                    // overwrites any slave id that came from the intent.
                    mEdtPort.setText(R.string.number_502);
                    mEdtSlave.setText("1");
                    mEdtIp.setText(mIP);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initOnClickView() {
        findViewById(R.id.device_chose_connect).setOnClickListener(this);
    }


    //初始化数据
    private SolarDevice mSolarDevice;
    private String mIP, mStrPort, mStrSlaveId;//手输入的IP地址
    private String mDeviceType;
    private String mDeviceTypeInfo;
    private int mSlaveId;
    private int mPort;
    private int mChanel;
    private int mCommandType;

    private void initData() {
        mSolarDevice = new SolarDevice(this);
        if (mDeviceTypeInfo == null){
            return;
        }
        String deviceType = getString(R.string.device_type_wifi) + mDeviceTypeInfo;
        mTextDeviceTypeInfo.setText(deviceType);
        String wifiModule;
        if (mWifiModuleVersion == 1){
            wifiModule = "HF";
        }else if (mWifiModuleVersion == 100){
            wifiModule = "HF_EX";
        }else {
            wifiModule = "NONE";
        }
        wifiModule = getString(R.string.wifi_module_version) + wifiModule;
        mTextWifiModuleVersion.setText(wifiModule);
        // mDeviceType is the expected type, and every identification result is compared with it.
        // mCommandType picks the probe in readIdentification.
        mDeviceType = ProtocolUnit.getDeviceType(mDeviceTypeInfo);
        mCommandType = ProtocolUnit.getCommandType(mDeviceTypeInfo);
        // 0 means no probe command is known. The user is warned now, and later readIdentification
        // falls to its default branch and connects without probing.
        if (mCommandType == 0){
            showUnidentifiableDialog();
        }
    }
    private void showUnidentifiableDialog(){
        if (isFinishing()){return;}
        new AlertDialog.Builder(this).setTitle(R.string.fragment_main_tip)
                .setMessage(R.string.unidentifiable_will_make_mistake)
                .setPositiveButton(getResources().getString(android.R.string.ok),null)
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_chose_connect) {
            connect();
        }
    }

    private void connect() {
        if (checkInput()) {
            identificeDevice();
        } else {
            showToastShort(R.string.activity_wifi_error_tip);
        }
    }
    //验证用户输入
    private boolean checkInput() {
        // Overwrites mIP with the edited field, so both the probe device and the final device use
        // what the user typed, not the intent value.
        mIP = mEdtIp.getText().toString();
        mStrPort = mEdtPort.getText().toString();
        mStrSlaveId = mEdtSlave.getText().toString();
        return InputCheckUtil.checkWifiParameters(mIP, mStrPort, mStrSlaveId);
    }

    private void identificeDevice() {
        if (isFinishing()){return;}
        String identificeStr = getString(R.string.activity_wifi_connect_ididentificing);
        // The spinner stays up across the asynchronous reads. Every ending path (handleResponse,
        // handleNotResponse, identificationType on a match, or the last _next listener) calls
        // dismissProgress.
        showProgress(identificeStr);
        initSolarDevice();
        readIdentification();
    }

    private void initSolarDevice(){
        // Runs only after checkInput returned true for these same strings.
        mSlaveId = Integer.parseInt(mStrSlaveId);
        mPort = LocalSetting.port(Integer.parseInt(mStrPort));
        // Channel 3 for spinner position 0 and 1 otherwise. connectDevice reuses mChanel, mIP,
        // mPort and mSlaveId, so the final device gets the same IO as the probe.
        mChanel = mSpinner.getSelectedItemPosition() == 0 ? 3 : 1;
        String ssid = WifiManageUtil.getWifiName(this);
        mSolarDevice.setIO(mChanel, mIP, mPort, ssid);
        mSolarDevice.slaveId = mSlaveId;
        try {
            mSolarDevice.connect();
        } catch (Exception e) {
            Log.e(TAG,"Exception e : " + e.toString());
        }
    }

    /**
     * Single-command probe for mCommandType 0x8001. A reply is judged at once, and silence leads
     * to one resend of the same request before handleNotResponse.
     */
    private SolarDevice.OnReadDataFromSlaveListener decode0x8001_to_0x8003 =  new SolarDevice.OnReadDataFromSlaveListener(){

        @Override
        public void onDataRecieve(boolean hasReceipt, int commandCode, byte[] receipt) {
            mRetryCount--;
            if (hasReceipt){
                handleResponse(receipt,"4 -> 0x8001识别失败");
            }else {
                if (mRetryCount > 0){
                    mSolarDevice.readDataFromSlave(4,0x8001,
                            3, decode0x8001_to_0x8003);
                }else {
                    handleNotResponse("4 -> 0x8001 无响应");
                }
            }
        }
    };

    private SolarDevice.OnReadDataFromSlaveListener decode0x8000_to_0x8003 = new SolarDevice.OnReadDataFromSlaveListener() {
        @Override
        public void onDataRecieve(boolean hasReceipt, int commandCode, byte[] receipt) {
            mRetryCount--;
            if (hasReceipt){
                // The 0x8000 reply is not passed whole: the 6 bytes starting at offset 2 are
                // copied out, so receipt must be at least 8 bytes long or arraycopy throws
                // IndexOutOfBoundsException.
                byte[] protocol = new byte[6];
                System.arraycopy(receipt,2,protocol,0,protocol.length);
                handleResponse(protocol,"4 -> 0x8000 识别失败");
            }else if (mRetryCount > 0){
                mSolarDevice.readDataFromSlave(4,0x8000,
                        4, decode0x8000_to_0x8003);
            }else {
                handleNotResponse("4 -> 0x8000 无响应");
            }
        }
    };

    /**
     * Same pattern as the 0x8001 listener, with the request (3, 0x8044, 3).
     */
    private SolarDevice.OnReadDataFromSlaveListener decode0x8044_to_0x8046 = new SolarDevice.OnReadDataFromSlaveListener() {
        @Override
        public void onDataRecieve(boolean hasReceipt, int commandCode, byte[] receipt) {
            mRetryCount--;
            if (hasReceipt){
                handleResponse(receipt,"3 -> 0x8044识别失败");
            }else {
                if (mRetryCount > 0){
                    mSolarDevice.readDataFromSlave(3,0x8044,
                            3, decode0x8044_to_0x8046);
                }else {
                    handleNotResponse("3 -> 0x8044无响应");
                }
            }
        }
    };

    private void readIdentification(){
        mRetryCount = 2;
        // 0xFFFF starts the fallback chain 0x8001 → 0x8044 → 0x8000 with no resends. Any other
        // unlisted value, including 0, skips probing and connects directly.
        switch (mCommandType){
            case 0x8000:
                mSolarDevice.readDataFromSlave(4,0x8000,
                        4, decode0x8000_to_0x8003);
                break;
            case 0x8001:
                mSolarDevice.readDataFromSlave(4,0x8001,
                        3, decode0x8001_to_0x8003);
                break;
            case 0x8044:
                mSolarDevice.readDataFromSlave(3,0x8044,
                        3, decode0x8044_to_0x8046);
                break;
            case 0xFFFF:
                mSolarDevice.readDataFromSlave(4,0x8001,
                        3, decode0x8001_to_0x8003_next);
                break;
            default:
                connectDevice(mDeviceType);
        }
    }

    /**
     *
     * @param receipt response data
     * @param text if response has exception,toast it
     */
    private void handleResponse(byte[] receipt,String text){
        // Progress is dismissed before branching, so every outcome leaves the screen in a dialog
        // or on the next activity.
        String deviceType = ProtocolUnit.deviceIdentification(getApplicationContext(), receipt);
        dismissProgress();
        if ("unidentifiable".equals(deviceType)) {
            debugToast(text);
            showUnmatchedDialog();
        } else if (mDeviceType.equals(deviceType)) {
            // The probe connection is closed before connectDevice sets up the device from
            // DeviceManager with the same IO settings.
            mSolarDevice.disconnect();
            connectDevice(mDeviceType);
        } else {
            showChooseProtocolDialog(mDeviceType,deviceType);
        }
    }

    /**
     * Reached after the resend also got no reply. Unlike the unidentifiable case, this path shows
     * no reply-specific toast text in release builds.
     */
    private void handleNotResponse(String text){
        debugToast(text);
        dismissProgress();
        showUnmatchedDialog();
    }
    private void debugToast(String text){
        // The probe-step texts are only shown when AppUtils.isDebug() is true. Release users see
        // only the dialogs.
        if (AppUtils.isDebug()) {
            showToastLong(text);
        }
    }
    /**
     *
     * @param receipt response data
     * @param text if response has exception,toast it
     * @return false if error response
     */
    private boolean identificationType(byte[] receipt,String text){
        // Unlike handleResponse, an unidentifiable result returns false with the progress still
        // shown, so the caller can try the next command under the same spinner.
        String deviceType = ProtocolUnit.deviceIdentification(getApplicationContext(), receipt);
        if ("unidentifiable".equals(deviceType)){
            debugToast(text);
            return false;
        }
        dismissProgress();
        if (mDeviceType.equals(deviceType)) {
            connectDevice(mDeviceType);
        } else {
            showChooseProtocolDialog(mDeviceType,deviceType);
        }
        return true;
    }

    private SolarDevice.OnReadDataFromSlaveListener decode0x8001_to_0x8003_next = new SolarDevice.OnReadDataFromSlaveListener(){

        @Override
        public void onDataRecieve(boolean hasReceipt, int commandCode, byte[] receipt) {
            // First link of the fallback chain. Both an unidentifiable reply and no reply move on
            // to the 0x8044 read. A recognised reply ends the chain inside identificationType.
            if (hasReceipt) {
                if ( !identificationType(receipt, "04 -> 0x8001 识别失败")) {
                    mSolarDevice.readDataFromSlave(3,0x8044,
                            3, decode0x8044_to_0x8046_next);
                }
            }else {
                debugToast("04 -> 0x8001 无响应");
                mSolarDevice.readDataFromSlave(3,0x8044,
                        3, decode0x8044_to_0x8046_next);
            }
        }
    };

    private SolarDevice.OnReadDataFromSlaveListener decode0x8044_to_0x8046_next = new SolarDevice.OnReadDataFromSlaveListener() {
        @Override
        public void onDataRecieve(boolean hasReceipt, int commandCode, byte[] receipt) {
            // Second link: on failure or silence, moves on to the last command, 0x8000.
            if (hasReceipt){
                if (!identificationType(receipt,"3 -> 0x8044 识别失败")){
                    mSolarDevice.readDataFromSlave(4,0x8000,
                            4, decode0x8000_to_0x8003_next);
                }
            }
            else {
                debugToast("3 -> 0x8044 无响应");
                mSolarDevice.readDataFromSlave(4,0x8000,
                        4, decode0x8000_to_0x8003_next);
            }
        }
    };

    private SolarDevice.OnReadDataFromSlaveListener decode0x8000_to_0x8003_next = new SolarDevice.OnReadDataFromSlaveListener() {
        @Override
        public void onDataRecieve(boolean hasReceipt, int commandCode, byte[] receipt) {
            // Last link, so the probe connection is closed before anything else, whatever the
            // outcome. A match then goes to connectDevice with the connection already closed.
            mSolarDevice.disconnect();
            if (hasReceipt){
                byte[] protocol = new byte[6];
                // Same 6-byte slice at offset 2 as the single-command 0x8000 listener.
                System.arraycopy(receipt,2,protocol,0,protocol.length);
                if (!identificationType(protocol,"04 -> 0x8000 识别失败")){
                    dismissProgress();
                    // Setting 0xFFFF makes the next connect press run the whole fallback chain
                    // again, whatever command type the intent implied.
                    mCommandType = 0xFFFF;
                    mSolarDevice.disconnect();
                    showIdentificeErrorDialog(R.string.activity_wifi_connect_ididentifice_tip);
                }
            }else {
                mCommandType = 0xFFFF;
                mSolarDevice.disconnect();
                debugToast("04 -> 0x8000 无响应");
                dismissProgress();
                showIdentificeErrorDialog(R.string.activity_wifi_connect_not_respond);
            }
        }
    };


    /**
     * Not cancelable, so the user must press OK. The connect button can then start a new probe.
     */
    private void showIdentificeErrorDialog(@StringRes int message){
        if (isFinishing()){return;}
        new AlertDialog.Builder(this).setTitle(R.string.activity_wifi_connect_ididentife_failed).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(android.R.string.ok), null)
                .create()
                .show();
    }

    /**
     * Reached while the probe connection is still open. "Identification" reruns the fallback chain
     * on that connection, and "forced entry" connects as the expected type without a match.
     */
    private void showUnmatchedDialog(){
        new AlertDialog.Builder(this)
        .setTitle(R.string.warning)
        .setMessage(getString(R.string.unidentifiable_warning))
        .setPositiveButton(getString(R.string.forced_entry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                connectDevice(mDeviceType);
            }
        })
        .setNegativeButton(getString(R.string.identification), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgress(getString(R.string.check));
                mSolarDevice.readDataFromSlave(4,0x8001,
                        3, decode0x8001_to_0x8003_next);
            }
        }).create().show();
    }
    /**
     * 显示协议类型
     * @param mDeviceType
     * @param deviceType
     */
    private void showChooseProtocolDialog(final String mDeviceType, final String deviceType) {

        // Index 0 is the expected type and index 1 is the detected type. The detected one is
        // preselected, and a tap closes the dialog and connects at once.
        final String[] protocols = {ProtocolUnit.getProtocolNameByType(mDeviceType), ProtocolUnit.getProtocolNameByType(deviceType)};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_device))
                .setSingleChoiceItems(protocols, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mSolarDevice.disconnect();
                        if (which == 0) {
                            connectDevice(mDeviceType);
                        } else {
                            if (which == 1) {
                                connectDevice(deviceType);
                            }
                        }
                    }
                }).create().show();
    }

    //连接设备
    private void connectDevice(String deviceType) {
        // Guards against the detected-type branch of the chooser passing through a value that was
        // never recognised.
        if("unidentifiable".equals(deviceType)){
            showToastLong("device protocol is unidentifiable,please check again");
            return;
        }
        // The type is set before getDevice is called, and the returned device is then given the
        // same channel, IP, port, SSID and slave id used for probing.
        DeviceManager.getInstance().setDeviceType(deviceType);
        SolarDevice device = DeviceManager.getInstance().getDevice(getApplicationContext());

        String ssid = WifiManageUtil.getWifiName(this);
        device.setIO(mChanel, mIP, mPort, ssid);
        device.slaveId = mSlaveId;
        dismissProgress();
        jumpActivity(DeviceMainActivity.class);
        // Finishing removes this screen from the back stack and triggers onDestroy, which closes
        // the probe device.
        finish();
    }

    private ProgressDialog mProgress;
    public void showProgress(String msg) {
        // Each call builds a new dialog. mProgress keeps only the latest one, which is the one
        // dismissProgress closes.
        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage(msg);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.show();
    }
    public void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSolarDevice != null) {
            mSolarDevice.disconnect();
            mSolarDevice = null;
        }
        dismissProgress();
    }
}
