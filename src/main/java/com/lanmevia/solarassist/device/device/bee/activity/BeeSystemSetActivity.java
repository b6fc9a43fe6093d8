/*
 * Shows a settings screen with three buttons: two open the date/time and country screens, and the
 * third asks for confirmation before restoring default parameters on the device. onCreate must run
 * initView before initData, so the buttons are looked up and wired first and the command objects
 * exist before any click can reach paramRecovery. The restore sends the 0x2000 and 0x2106 commands
 * ahead of writing 0xaa to address 0x2108, all through SolarRequest.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 *系统设置
 */
public class BeeSystemSetActivity extends EBaseActivity implements View.OnClickListener{

    private Context mContext;
    private Button mBtnCountry;
    private Button mBtnRecovery;
    private Button mBtnSystem;
    private Solar0x10 data1;
    private Solar0x10 data2;
    private Solar0x10 data3;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bee_system);
        initView();
        initData();
    }


    private void initView() {
        mContext=this;
        setupToolBar();
        initButton();
        initOnClickView();
    }


    /**
     * Builds the command objects with empty payloads, so each carries only its address;
     * paramRecovery later queues data1 and data3 as pre-commands.
     */
    private void initData(){
        data1=new Solar0x10(0x2000,new byte[]{});
        data2=new Solar0x10(0x2112,new byte[]{});
        data3=new Solar0x10(0x2106,new byte[]{});
    }
    private void initButton(){
        mBtnCountry=(Button)findViewById(R.id.textview_country);
        mBtnRecovery=(Button)findViewById(R.id.textview_recovery);
        mBtnSystem=(Button)findViewById(R.id.system_time);
    }

    private void initOnClickView() {
        mBtnSystem.setOnClickListener(this);
        mBtnRecovery.setOnClickListener(this);
        mBtnCountry.setOnClickListener(this);
    }


    /**
     * Dispatches by view id; a click on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_country) {
            startActivity(new Intent(this, BeeMdspSetActivity.class));
        } else if (id == R.id.textview_recovery) {
            paramRecovery();
        } else if (id == R.id.system_time) {
            startActivity(new Intent(this, BeeTimeSetActivity.class));
        }
    }

    /**
     * 参数恢复
     */
    private void paramRecovery() {
        // The restore-defaults label is substituted into the note template, and the result is
        // parsed with Html.fromHtml so markup in the string resource is rendered rather than shown
        // as text.
        String firstNote = String.format(mContext.getResources().getString(R.string.fragment_main_note),
                mContext.getString(R.string.fragment_device_main_setting_Restore_default_values));
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick No,
        // which closes it without sending anything, or Yes.
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(firstNote))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pre-commands are added in the order data1 then data3, and
                                // sendData then writes the short 0xaa to 0x2108.
                                new SolarRequest(mContext)
                                        .addPreCommand(data1)
                                        .addPreCommand(data3)
                                        .sendData(0x2108, (short) 0xaa);
                            }
                        }).create().show();
    }
}
