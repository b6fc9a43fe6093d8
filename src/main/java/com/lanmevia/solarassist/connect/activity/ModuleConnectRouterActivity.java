/*
 * Lets the user connect a Wi-Fi module to a router by sending AT commands over UDP port 48899.
 * onCreate resolves the module address and starts scan(), whose reply lines fill the SSID list.
 * Tapping a row opens askPassword, and confirming it runs joinRouter, which closes the scan
 * command and sends the SSID, key and STA-mode commands in order. mScanCommand and mProgress are
 * shared across these steps: the scan command is closed in joinRouter and in onDestroy, and the
 * current progress dialog is dismissed by showResult or onDestroy.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.adapter.SsidAdapter;
import com.lanmevia.solarassist.connect.hfwifi.ATCommand.MyATCommand;
import com.lanmevia.solarassist.connect.hfwifi.module.HFSSID;
import com.lanmevia.solarassist.connect.util.LocalSetting;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 模块连接路由器：用 AT 指令（UDP 48899）让模块扫描周围的无线网络，选一个、输入密码，
 * 让模块以 STA 方式连上它并重启。
 */
public class ModuleConnectRouterActivity extends EBaseActivity {
    /**
     * The scan, join and reboot commands all use this port directly, without passing it through
     * LocalSetting.port.
     */
    private static final int AT_PORT = 48899;

    private String mIp;
    private SsidAdapter mAdapter;
    private MyATCommand mScanCommand;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_connect_router);
        setupToolBar();
        mIp = getIntent().getStringExtra(HomeActivity.MODULE_WIFI_IP);
        // 从模块热点进来时没有地址：就是模块自己的地址
        if (mIp == null) {
            // LocalSetting.host returns the solarassist.host property instead when it is set and
            // not empty.
            mIp = LocalSetting.host("10.10.100.254");
        }
        // The title reads "name  ip" with two spaces, or just the address when no name was passed.
        String name = getIntent().getStringExtra(UdpSearchActivity.WIFI_MODULE_NAME);
        ((TextView) findViewById(R.id.router_module_name)).setText(name == null ? mIp : name + "  " + mIp);

        ListView listView = (ListView) findViewById(R.id.router_list);
        mAdapter = new SsidAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPassword((HFSSID) mAdapter.getItem(position));
            }
        });
        scan();
    }

    private void scan() {
        // The dialog is indeterminate and cancellable, so the user can dismiss it during the scan;
        // joinRouter later replaces this reference with its own dialog.
        mProgress = ProgressDialog.show(this, null, getString(R.string.scanning_device), true, true);
        // This is the failure callback for the command object. Like the scan reply, it is posted
        // to the UI thread because it touches the dialog and shows a toast.
        mScanCommand = new MyATCommand(mIp, AT_PORT, new MyATCommand.ATCommandCallback() {
            @Override
            public void onResponse(boolean isSucess, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        showToastLong(R.string.conmand_execution_failed);
                    }
                });
            }
        });
        // Each reply is split into lines and every line goes to the adapter, which decides what to
        // keep. The list is refreshed once per reply, not once per line.
        mScanCommand.startSSIDScan(new MyATCommand.ATSingleCommandCallback() {
            @Override
            public void onResponse(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        // 一个应答里一行一个网络
                        for (String line : msg.split("\r?\n")) {
                            mAdapter.addSSID(line);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void askPassword(final HFSSID ssid) {
        View view = LayoutInflater.from(this).inflate(R.layout.edittext_ssid, null);
        final EditText edit = (EditText) view.findViewById(R.id.edittext_simple);
        edit.setHint(R.string.enter_password_hint);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.connect_router_password, ssid.ssid));
        new AlertDialog.Builder(this).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the user confirms; an empty field becomes an open
                        // network in joinRouter.
                        joinRouter(ssid.ssid, edit.getText().toString());
                    }
                }).create().show();
    }

    private void joinRouter(final String ssid, String password) {
        // The scan command is closed before a new MyATCommand talks to the same address and port.
        mScanCommand.close();
        // This dialog is not cancellable, so only showResult or onDestroy dismisses it.
        mProgress = ProgressDialog.show(this, null, getString(R.string.requesting), true, false);
        // An empty password selects an open network; any other password selects WPA2-PSK with AES.
        // For example, abc123 gives AT+WSKEY=WPA2PSK,AES,abc123.
        String key = password.length() == 0 ? "OPEN,NONE" : "WPA2PSK,AES," + password;
        // The three commands run in the order they are added. Only the last one has its own
        // callback, so the SSID and key replies go unchecked; the failure callback here reports
        // failure.
        new MyATCommand(mIp, AT_PORT, new MyATCommand.ATCommandCallback() {
            @Override
            public void onResponse(boolean isSucess, String msg) {
                showResult(false, ssid);
            }
        }).addCommand(new MyATCommand.ATMessage("AT+WSSSID=" + ssid + "\r", null))
                .addCommand(new MyATCommand.ATMessage("AT+WSKEY=" + key + "\r", null))
                .addCommand(new MyATCommand.ATMessage("AT+WMODE=STA\r", new MyATCommand.ATSingleCommandCallback() {
                    @Override
                    public void onResponse(String msg) {
                        // Success means the mode reply starts with +ok. Only then is reboot()
                        // called, on a fresh MyATCommand for the same address.
                        boolean ok = msg.startsWith("+ok");
                        if (ok) {
                            new MyATCommand(mIp, AT_PORT).reboot();
                        }
                        showResult(ok, ssid);
                    }
                })).execute();
    }

    private void showResult(final boolean success, final String ssid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.dismiss();
                if (success) {
                    // The toast is shown before finish() because showToastLong skips toasts once
                    // the activity is finishing.
                    showToastLong(getString(R.string.connect_router_joined, ssid));
                    finish();
                } else {
                    showToastLong(R.string.conmand_execution_failed);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // scan() always runs in onCreate, so mScanCommand is set by this point. The dialog is
        // dismissed here so that none outlives the activity.
        mScanCommand.close();
        if (mProgress != null) mProgress.dismiss();
        super.onDestroy();
    }
}
