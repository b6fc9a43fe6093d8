/*
 * Drives a settings screen for a Wi-Fi module reached at an IP address taken from the launching
 * intent. Each button opens a dialog, and each confirmed action builds a fresh HFWifiModule for
 * that IP and sends one request with a callback. Protocol and serial settings are first read from
 * the module and decoded into info objects held in fields. Spinner listeners then edit those
 * objects in place, and confirm sends them back. A successful set request leads to a reboot
 * prompt, and a successful reboot closes the screen; a firmware update reads a file whose path
 * also comes from the intent and sends it frame by frame, each acknowledgement triggering the next
 * frame.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.hfwifi.HFWifiModule;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetSerialMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSerialMessage;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.wimpi.modbus.util.ModbusUtil;

/**
 * Button clicks arrive through onClick and are dispatched by view id to the dialog and request
 * methods below.
 */
public class WifiModuleSetActivity extends EBaseActivity implements View.OnClickListener {

    /**
     * Module address read in initData; every request builds a new HFWifiModule from it, so it must
     * be set before any click is handled.
     */
    private String mIp;
    /**
     * One dialog shared by all requests, created lazily by showProgress and reused after that.
     */
    private ProgressDialog mProgress;
    private Context mContext;
    /**
     * Holds the settings decoded from the last getProtocol reply; the protocol dialog's spinners
     * write into this object and confirm sends it, so it must be filled before setWifiProtocol
     * runs.
     */
    private HFSetProtocolMessage.ProtocolInfo mProtocolInfor;
    /**
     * Same role for the serial settings: filled from the getSerial reply, edited by the four
     * serial spinners and sent on confirm.
     */
    private HFSetSerialMessage.WifiModuleSerialInfo mSerialInfor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_module_set);
        // Kept so the anonymous listeners and dialog builders can reach the activity as a Context.
        mContext = this;

        initView();
        initData();
    }

    private void initView() {
        setupToolBar();
        initClickView();
    }

    private void initClickView() {
        findViewById(R.id.change_wifi_name).setOnClickListener(this);
        findViewById(R.id.change_wifi_password).setOnClickListener(this);
        findViewById(R.id.clear_wifi_password).setOnClickListener(this);
        findViewById(R.id.set_module_protocol).setOnClickListener(this);
        findViewById(R.id.set_module_serial).setOnClickListener(this);
        findViewById(R.id.module_restart).setOnClickListener(this);
        findViewById(R.id.module_update).setOnClickListener(this);
    }

    private void initData() {
        // Only a missing IP ends the screen here; the update path is not checked until an update
        // is confirmed.
        mIp = getIntent().getStringExtra("module_wifi_ip");
        updatePath = getIntent().getStringExtra("module_update");
        if (mIp == null) {
            showToastLong(R.string.parameter_error);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item closes the screen instead of navigating elsewhere.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy closes a progress dialog still showing when the
        // activity goes away, instead of leaving it attached to a window that no longer exists.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * 弹出进度框
     */
    private void showProgress(String message) {
        // The first call creates the dialog with the given text; later calls only show that same
        // instance again, so their message argument is not applied.
        if (mProgress == null) {
            mProgress = ProgressDialog.show(mContext, null, message, true, true);
            // Outside touches and back are both disabled, so the dialog stays until a response
            // callback calls dismissProgress.
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);
        } else {
            mProgress.show();
        }
    }

    /**
     * 关闭进度框
     */
    private void dismissProgress() {
        // Does nothing if no dialog has been created yet, so callbacks and onDestroy can call it
        // unconditionally.
        if (mProgress != null) mProgress.dismiss();
    }

    /*---------------------------------界面对应的点击方法-------------------------------------*/

    @Override
    public void onClick(View v) {
        // Protocol and serial first read the current settings from the module before any dialog
        // appears, while restart and update go straight to a confirmation.
        if (v.getId() == R.id.change_wifi_name) {// 设置WiFi信号的名称
            setWiFiName();
        } else if (v.getId() == R.id.change_wifi_password) {// 设置WiFi信号的密码
            setWiFiPassword();
        } else if (v.getId() == R.id.clear_wifi_password) {// 清除WiFi信号密码
            clearWiFiPassword();
        } else if (v.getId() == R.id.set_module_protocol) {// 设置模块协议
            getWiFiSetProtocol();
        } else if (v.getId() == R.id.set_module_serial) {// 串口 波特率、校验位等设置
            getWiFiSerial();
        } else if (v.getId() == R.id.module_restart) {// 模块重启
            rebootWifiModule(R.string.sure_restart_module_wifi);
        } else if (v.getId() == R.id.module_update) {// WiFi网络模块升级
            updateWifiModule(R.string.sure_update_module_wifi);
        }
    }

    /**
     * 设置WiFi名称
     */
    private void setWiFiName() {
        // The same edittext_ssid layout serves the name and password dialogs; only the hint and
        // the title differ.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edittext_ssid, null);
        final EditText edit = (EditText) view.findViewById(R.id.edittext_simple);
        edit.setHint(R.string.enter_the_WiFi_name);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.modify_module_wifi_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = edit.getText().toString();
                        // Only an empty name is rejected; any other text is sent as is, and a
                        // successful reply leads to the reboot prompt through
                        // mRequestRebootResponse.
                        if ("".equals(inputText) || inputText.length() == 0) {
                            showToastLong(R.string.tip_enter_correct_value);
                            return;
                        }
                        showProgress(getString(R.string.requesting));
                        HFWifiModule module = new HFWifiModule(mIp);
                        module.setSSID(inputText, mRequestRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 设置WiFi密码
     */
    private void setWiFiPassword() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edittext_ssid, null);
        final EditText edit = (EditText) view.findViewById(R.id.edittext_simple);
        edit.setHint(R.string.enter_password_hint);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.modify_module_wifi_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputText = edit.getText().toString();
                        // Accepts 8 to 15 characters: a 7-character entry fails the lower bound
                        // and a 16-character one fails the >= 16 test. The hint string doubles as
                        // the error message.
                        if ("".equals(inputText) || inputText.length() == 0 || inputText.length() < 8 || inputText.length() >= 16) {
                            showToastLong(R.string.enter_password_hint);
                            return;
                        }
                        showProgress(getString(R.string.requesting));
                        HFWifiModule module = new HFWifiModule(mIp);
                        module.setPassword(inputText, mRequestRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 清除WiFi密码
     */
    private void clearWiFiPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.sure_empty_module_wifi_password)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.requesting));
                        HFWifiModule module = new HFWifiModule(mIp);
                        // cancelPassword takes no input, so the confirmation dialog is the only
                        // step before it is sent.
                        module.cancelPassword(mRequestRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 获取WiFi模块设置协议，通过获取的当前信息，设置UI参数
     */
    private void getWiFiSetProtocol() {
        // Progress stays up until the reply; the callback dismisses it after showing either the
        // dialog or the failure toast.
        showProgress(getString(R.string.requesting));
        HFWifiModule module = new HFWifiModule(mIp);
        module.getProtocol(new HFWifiModule.OnResponseListener2() {
            @Override
            public void onResponse(boolean success, String message) {
                if (success) {// 成功获取WiFi模块当前协议设置
                    // 显示协议设置对话框
                    mProtocolInfor = HFGetProtocolMessage.decodeResultString(message);
                    setWifiProtocol(mProtocolInfor);
                } else {
                    showToastLong(R.string.data_read_failure);
                }
                dismissProgress();
            }
        });
    }

    /**
     * 设置WiFi模块设置协议，WiFi模块3大项目，wifi协议，通信协议，通信地址
     *
     * @param protocolInfo 该对象中保存着WiFi模块当前的协议设置
     */
    private void setWifiProtocol(HFSetProtocolMessage.ProtocolInfo protocolInfo) {
        // 初始化设置协议对话框
        View view = getLayoutInflater().inflate(R.layout.view_wifi_protocol, null);
        // Prefilled with the address read from the module; the mode spinner may overwrite it with
        // "0" and disable it.
        final EditText slaveAddress = (EditText) view.findViewById(R.id.input_address);
        slaveAddress.setText(protocolInfo.slaveAddress);
        TextView protocol_text = (TextView) view.findViewById(R.id.protocol_text);
        final Spinner spinner_protocol = (Spinner) view.findViewById(R.id.spinner_protocol_devicetype);
        // 初始化支持的通讯协议
        initModuleProtocolSpinner(spinner_protocol, protocolInfo);
        Spinner spinner_mode = (Spinner) view.findViewById(R.id.spinner_protocol_mode);
        // 初始化支持的WiFi协议
        initWorkModeSpinner(spinner_mode, slaveAddress, spinner_protocol, protocol_text, protocolInfo);

        // 显示对话框，让用户进行设置
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.set_module_protocol)
                .setView(view).setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In mode 0 this holds the forced "0", which passes the range check.
                        String address = slaveAddress.getText().toString();// 通信地址
                        if (!checkAddress(address)) {// 判断地址范围，0~247
                            return;
                        }

                        // Mode and protocol were already written into mProtocolInfor by the
                        // spinner listeners; only the address is copied at confirm time.
                        mProtocolInfor.slaveAddress = address;
                        showProgress(getString(R.string.requesting));
                        HFWifiModule module = new HFWifiModule(mIp);
                        // A successful set leads to the reboot prompt, the same chain the other
                        // setting changes use.
                        module.setProtocol(mProtocolInfor, mRequestRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 判断通信地址的范围是否正确，0~247
     *
     * @param address 字符串，将要验证的值
     * @return true：设置正确，false：设置错误
     */
    private boolean checkAddress(String address) {
        int iAddress;
        // Integer.valueOf rejects empty and non-numeric text, and both that and an out-of-range
        // number show the same toast. Example: "248" parses but fails the upper bound, and "-1"
        // fails the lower one.
        try {
            iAddress = Integer.valueOf(address);
        } catch (NumberFormatException e) {
            showToastLong(R.string.slave_address_range);
            return false;
        }
        if (iAddress < 0 || iAddress > 247) {
            showToastLong(R.string.slave_address_range);
            return false;
        }
        return true;
    }

    // 初始化支持的WiFi协议
    private void initWorkModeSpinner(Spinner spinner_mode, final EditText slaveAddress, final Spinner spinner_protocol, final TextView protocol_text, final HFSetProtocolMessage.ProtocolInfo protocolInfo) {
        // Position n is stored as the string n, so the order of this array decides which mode
        // value is sent.
        String[] list = getResources().getStringArray(R.array.wifi_mode);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, list);

        spinner_mode.setAdapter(adapter);
        spinner_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mProtocolInfor.mode = position + "";
                // Position 0 forces address 0, locks the field and hides the protocol choice; any
                // other position restores the address read from the module and shows the protocol
                // spinner again.
                if (position == 0) {
                    slaveAddress.setText("0");
                    slaveAddress.setEnabled(false);
                    protocol_text.setVisibility(View.GONE);
                    spinner_protocol.setVisibility(View.GONE);
                } else {
                    // When called from getWiFiSetProtocol, protocolInfo is the same object as
                    // mProtocolInfor, so this restores the address held there, which is the
                    // module's value until a confirm overwrites it.
                    slaveAddress.setText(protocolInfo.slaveAddress);
                    slaveAddress.setEnabled(true);
                    protocol_text.setVisibility(View.VISIBLE);
                    spinner_protocol.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listener is attached before this call, so the preselected mode goes through the same
        // address and visibility handling as a user choice.
        spinner_mode.setSelection(protocolInfo.getMode(), true);
    }

    // 初始化支持的通讯协议
    private void initModuleProtocolSpinner(final Spinner spinner, HFSetProtocolMessage.ProtocolInfo protocolInfo) {
        String[] list = getResources().getStringArray(R.array.wifi_protocol);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, list);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 13 store values 1 to 14; later positions skip 15, so position 14
                // stores 16 and position 15 stores 17.
                if (position >= 0 && position <= 13) {
                    mProtocolInfor.protocol = (position + 1) + "";
                } else {
                    mProtocolInfor.protocol = (position + 2) + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This is the inverse of the mapping in the listener. A stored value of 16 becomes
        // position 14, and a stored 15 lands on position 13. A value that then falls outside the
        // list falls back to position 0.
        int position = protocolInfo.getProtocolIndex() - 1;
        if (position > 13) {// 值为n时，数组为n-1
            position -= 1;
        }
        // Catches both a stored value of 0 or less and one past the end of the list.
        if (position < 0 || position >= list.length) {
            position = 0;
        }
        spinner.setSelection(position, true);
    }

    /**
     * 获取WiFi串口的设置参数
     */
    private void getWiFiSerial() {
        showProgress(getString(R.string.requesting));
        HFWifiModule module = new HFWifiModule(mIp);
        module.getSerial(new HFWifiModule.OnResponseListener2() {
            @Override
            public void onResponse(boolean success, String message) {
                // Unlike the protocol read, progress is dismissed before the reply is handled.
                dismissProgress();
                if (success) {
                    // Stored in the field because the serial spinners and the confirm button work
                    // on mSerialInfor.
                    mSerialInfor = HFGetSerialMessage.decodeResultString(message);
                    setWiFiSerial(mSerialInfor);
                } else {
                    showToastLong(R.string.data_read_failure);
                }
            }
        });
    }

    /**
     * 显示串口设置对话框，串口设置参数初始化
     *
     * @param serialInfo 需要设置的串口信息
     */
    private void setWiFiSerial(HFSetSerialMessage.WifiModuleSerialInfo serialInfo) {
        // 串口设置布局
        View view = getLayoutInflater().inflate(R.layout.view_wifi_serial, null, false);

        // Each init attaches its listener before preselecting, so the preselected items are also
        // written into mSerialInfor.
        initBaudSpinner(view, serialInfo.baudRate);
        initDataSpinner(view, serialInfo.getDataBit());
        initCheckSpinner(view, serialInfo.getParityIndex());
        initStopSpinner(view, serialInfo.getStopBit());

        // 显示对话框
        showSerialSetDialog(view);
    }

    // 初始化波特率的Spinner
    private void initBaudSpinner(View view, String baudRate) {
        Spinner spinner_burtrate = (Spinner) view.findViewById(R.id.spinner_serial_burtrate);
        final String[] baudArray = getResources().getStringArray(R.array.wifi_com_baud_rate);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, baudArray);
        spinner_burtrate.setAdapter(arrayAdapter);
        spinner_burtrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the array text itself, not the position.
                mSerialInfor.baudRate = baudArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Falls back to position 3 when the module's rate is not in the array; the listener then
        // stores that entry's rate, so confirming without a change sends it in place of the
        // unmatched rate.
        int index = 3;
        for (int i = 0; i < baudArray.length; i++) {
            if (baudArray[i].equals(baudRate)) {
                index = i;
                break;
            }
        }
        spinner_burtrate.setSelection(index, true);
    }

    // 初始化数据位的Spinner
    private void initDataSpinner(View view, int dataBit) {
        Spinner spinner_databit = (Spinner) view.findViewById(R.id.spinner_serial_databit);
        final String[] dataArray = {"8", "9"};
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(this, R.layout.item_spinner, dataArray);
        spinner_databit.setAdapter(arrayAdapter1);
        spinner_databit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSerialInfor.dataBit = dataArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Data bit value v sits at position v - 8: 8 at 0 and 9 at 1.
        spinner_databit.setSelection(dataBit - 8, true);
    }

    // 初始化校验位的Spinner
    private void initCheckSpinner(View view, int parityIndex) {
        Spinner spinner_parity = (Spinner) view.findViewById(R.id.spinner_serial_parity);
        String[] parityArray = getResources().getStringArray(R.array.wifi_com_parity);
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(this, R.layout.item_spinner, parityArray);
        spinner_parity.setAdapter(arrayAdapter2);
        spinner_parity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parity is sent as the position number, not the array text.
                mSerialInfor.parityIndex = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_parity.setSelection(parityIndex, true);
    }

    // 初始化停止位的Spinner
    private void initStopSpinner(View view, int stopBit) {
        Spinner spinner_stopbit = (Spinner) view.findViewById(R.id.spinner_serial_stopbit);
        String[] stopBitArray = {"1", "2"};
        ArrayAdapter<String> arrayAdapter3 = new ArrayAdapter<>(this, R.layout.item_spinner, stopBitArray);
        spinner_stopbit.setAdapter(arrayAdapter3);
        spinner_stopbit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSerialInfor.stopBit = (position + 1) + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stop bits are stored as position + 1 and preselected at value - 1, so 1 maps to position
        // 0 and 2 to position 1.
        spinner_stopbit.setSelection(stopBit - 1, true);
    }

    // 显示串口设置对话框
    private void showSerialSetDialog(View view) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.set_module_serial)
                .setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.requesting));
                        // 发送设置WiFi串口信息请求
                        HFWifiModule module = new HFWifiModule(mIp);
                        // Sends mSerialInfor as the spinners left it; success again leads to the
                        // reboot prompt.
                        module.setSerial(mSerialInfor, mRequestRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 请求模块重启，执行完后再次启动
     *
     * @param messageRes 弹出重启对话框时显示的内容
     */
    private void rebootWifiModule(@StringRes int messageRes) {
        // Called both from the restart button and after a successful setting change, with a
        // different message each time; only the yes button sends the reboot.
        new AlertDialog.Builder(mContext).setMessage(messageRes)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.requesting));
                        HFWifiModule module = new HFWifiModule(mIp);
                        // mRebootResponse closes the screen on success.
                        module.reboot(mRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 请求WiFi模块准备升级
     */
    private void updateWifiModule(@StringRes int messageRes) {
        new AlertDialog.Builder(mContext).setMessage(messageRes)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No imported file, or one shorter than the 144-byte first frame: no update.
                        Dataprocessing(updatePath);
                        // Dataprocessing runs here only to test the file, and mUpdateReadyResponse
                        // reads it again. A path with no file reads as length 0, so the < 144 test
                        // rejects it.
                        if (updateBytes == null || updateLen < 144) {
                            showToastLong(R.string.connect_update_no_file);
                            return;
                        }
                        showProgress(getString(R.string.requesting));
                        HFWifiModule module = new HFWifiModule(mIp);
                        // Only the ready request is sent here; frames start from
                        // mUpdateReadyResponse once the module replies with success.
                        module.updateReady(mUpdateReadyResponse);
                    }
                }).create().show();
    }
    
    /*--------------------------核心业务代码，各种请求响应-------------------*/
    
    private HFWifiModule.OnResponseListener mRequestRebootResponse = new HFWifiModule.OnResponseListener() {
        @Override
        public void onResponse(boolean success) {
            dismissProgress();
            // Shared by every set request: a successful change opens the reboot confirmation with
            // the command-success message, so each setting change is followed by the offer to
            // restart.
            if (success) {// 请求执行成功
                rebootWifiModule(R.string.command_success_restart_wifi);
            } else {
                showToastLong(R.string.conmand_execution_failed);
            }
        }
    };

    /**
     * 模块重启，等待模块重新启动
     */
    private HFWifiModule.OnResponseListener mRebootResponse = new HFWifiModule.OnResponseListener() {

        @Override
        public void onResponse(boolean success) {
            dismissProgress();
            // Success closes the activity; failure keeps it open for another try.
            if (success) {
                showToastLong(R.string.comand_execution_success);
                finish();
            } else {
                showToastLong(R.string.conmand_execution_failed);
            }
        }
    };

    // 固件升级相关数据
    private String updatePath;
    /**
     * Byte length of the firmware file: bytes 0 to 143 form the first frame and the rest goes in
     * 1024-byte frames.
     */
    private int updateLen;
    /**
     * Count of full 1024-byte frames after the 144-byte first frame, by integer division. Example:
     * 2292 bytes gives (2292 - 144) / 1024 = 2, leaving 100 bytes for a tail frame.
     */
    private int timeAll;
    /**
     * cutStr is the payload slice of the current frame; send is the whole frame string, kept so a
     * failed frame can be resent unchanged.
     */
    private String cutStr, send;
    /**
     * Frame number placed in the two leading bytes of each frame; the first frame is 1.
     */
    private int frameNum = 1;
    /**
     * 1-based index of the next 1024-byte frame to build; it passes timeAll by one for the tail
     * frame and by two once the tail is acknowledged.
     */
    private int times = 1;
    /**
     * Attempts left for the current frame; each acknowledged frame resets it to 3.
     */
    private int reTime = 3;
    /**
     * Raw file bytes used for the CRC; null until a file has been read, which the update button
     * tests.
     */
    private byte[] updateBytes;
    /**
     * Two-character strings carrying the CRC and frame-number bytes, built with ISO-8859-1 so each
     * char maps back to one byte.
     */
    private String updateCrc;
    private String updateNum;
    private String updateStr;
    
    // 准备好升级，每个数据帧之后的回调
    private HFWifiModule.OnResponseListener mUpdateResponse = new HFWifiModule.OnResponseListener() {

        @Override
        public void onResponse(boolean success) {
            // Each acknowledgement builds and sends the next frame. Trace for 2292 bytes, timeAll
            // 2: frame 1 (bytes 0 to 144) comes from mUpdateReadyResponse; the ack with times 1
            // sends 144 to 1168, times 2 sends 1168 to 2192, times 3 takes the else branch and
            // sends the 100-byte tail 2192 to 2292, and the ack seen with times 4 exceeds timeAll
            // + 1 and ends the update.
            if (success) {
                // The tail frame is acknowledged too: the update is done, the counters start over.
                if (times > timeAll + 1) {
                    dismissProgress();
                    frameNum = 1;
                    times = 1;
                    showToastLong(R.string.connect_update_done);
                    return;
                }
                // An acknowledged frame restores the full three attempts for the next one.
                reTime = 3;
                frameNum++;
                if (times <= timeAll) {
                    // CRC over the same byte range as the payload below: from 144 + 1024 * (times
                    // - 1) up to 144 + 1024 * times.
                    int[] arr = ModbusUtil.calculateCRC(updateBytes, (144 + 1024 * (times - 1)),
                            144 + 1024 * times);
                    // The two CRC values are joined with arr[1] as the high byte, and
                    // intToByteArray splits them back, so arr[1] is sent before arr[0].
                    int iCRC = arr[1] << 8 | arr[0];
                    byte[] bcrcTemp = intToByteArray(iCRC);
                    byte[] bFrameNum = intToByteArray(frameNum);
                    cutStr = updateStr.substring(144 + 1024 * (times - 1), 144 + 1024 * times);
                    try {
                        updateCrc = new String(bcrcTemp, "ISO-8859-1");// 取每一个字节转
                        // String类型
                        updateNum = new String(bFrameNum, "ISO-8859-1");// 取每一个字节转
                        // String类型
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    times++;
                } else {
                    // Tail frame, from the end of the last full frame to the end of the file. When
                    // the length is 144 plus an exact multiple of 1024, this range is empty and an
                    // empty tail frame is still sent.
                    int[] arr = ModbusUtil.calculateCRC(updateBytes, 144 + 1024 * timeAll, updateLen);
                    int iCRC = arr[1] << 8 | arr[0];
                    byte[] bcrcTemp = intToByteArray(iCRC);
                    byte[] bFrameNum = intToByteArray(frameNum);
                    cutStr = updateStr.substring(144 + 1024 * (times - 1), updateLen);
                    try {
                        updateCrc = new String(bcrcTemp, "ISO-8859-1");// 取每一个字节转
                        // String类型
                        updateNum = new String(bFrameNum, "ISO-8859-1");// 取每一个字节转
                        // String类型
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    times++;
                }
                // Frame layout: 2 bytes of frame number, 2 bytes of CRC, then the payload, all as
                // ISO-8859-1 characters passed to the module call as one string.
                send = updateNum + updateCrc + cutStr;

                if (times - 2 <= timeAll) {
                    HFWifiModule module = new HFWifiModule(mIp);
                    module.update(send, mUpdateResponse);
                }
            } else {
                // 发送数据帧失败，尝试3次
                reTime = reTime - 1;
                // The first send plus two retries gives three sends per frame; after the third
                // failure the counters are reset, so a new update starts from frame 1.
                if (reTime > 0) {
                    HFWifiModule module = new HFWifiModule(mIp);
                    module.update(send, mUpdateResponse);
                } else {
                    dismissProgress();
                    frameNum = 1;
                    times = 1;
                    reTime = 3;
                    showToastLong(R.string.conmand_execution_failed);
                }
            }
        }
    };

    // 准备升级请求的回调，成功后发送第一帧
    private HFWifiModule.OnResponseListener mUpdateReadyResponse = new HFWifiModule.OnResponseListener() {
        @Override
        public void onResponse(boolean success) {
            // The progress dialog is a single reused instance. It is dismissed here and shown
            // again for the transfer, which keeps running under the same dialog until the last
            // frame's ok or the failure path dismisses it.
            dismissProgress();
            if (success) {// 模块已准备好升级
                // 发送发送数据帧的请求
                showProgress(getString(R.string.requesting));
                // Reads the file again, refreshing updateLen, timeAll, updateBytes and updateStr
                // before the first frame is cut from them.
                Dataprocessing(updatePath);
                // The first frame covers bytes 0 to 143; the 144-byte minimum checked before the
                // ready request keeps this range and the substring below inside the file.
                int[] arr = ModbusUtil.calculateCRC(updateBytes, 0, 144);
                int iCRC = arr[1] << 8 | arr[0];
                byte[] bcrcTemp = intToByteArray(iCRC);
                // frameNum is 1 here because both the done path and the failure path reset it.
                byte[] bFrameNum = intToByteArray(frameNum);
                try {
                    updateCrc = new String(bcrcTemp, "ISO-8859-1");// 取每一个字节转String类型
                    updateNum = new String(bFrameNum, "ISO-8859-1");// 取每一个字节转String类型
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                String cutStr = updateStr.substring(0, 144);
                send = updateNum + updateCrc + cutStr;
                HFWifiModule module = new HFWifiModule(mIp);
                module.update(send, mUpdateResponse);
            } else {
                showToastLong(R.string.conmand_execution_failed);
            }
        }
    };

    /*
     * 数据处理
     */
    private void Dataprocessing(String updatePath) {
        // Precondition: the path is not null, since trim is called on it. An empty path returns
        // with all update fields unchanged, so values from an earlier read remain.
        updatePath = updatePath.trim();
        if (updatePath.length() == 0) {
            return;
        }
        File file = new File(updatePath);
        FileInputStream in = null;
        // Set before the file is opened: for a path with no file, File.length() is 0, which the
        // caller's < 144 test rejects.
        updateLen = Integer.parseInt(String.valueOf(file.length()));
        timeAll = (updateLen - 144) / 1024;
        byte[] updateData = new byte[updateLen];
        try {
            in = new FileInputStream(file);
            // Reads the whole file in one call into a buffer sized from its length.
            in.read(updateData, 0, updateLen);
            // ISO-8859-1 maps each byte to one char and back, so the string can be sliced by byte
            // offset and re-encoded without change.
            updateStr = new String(updateData, "ISO-8859-1");
            updateBytes = updateData;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps only the low 16 bits, big-endian: 0x1234 gives {0x12, 0x34}, and frame number 1 gives
     * {0x00, 0x01}. Higher bits are dropped, so a frame number of 65536 encodes as {0x00, 0x00}.
     */
    public static byte[] intToByteArray(int a) {
        byte[] result = new byte[2];
        result[1] = (byte) (a & 0xff);
        result[0] = (byte) ((a >> 8) & 0xff);
        return result;
    }
}
