/*
 * Settings screen in which six text entries each open their own activity. The class also holds
 * three Solar0x10 pre-commands, built with fixed addresses and empty payloads, and helper methods
 * that send device writes through SolarRequest. Three of the helpers first show a confirmation
 * dialog and send only when the user taps yes, prepending data1 and then either data3 or data2 to
 * the main write. The fourth opens SolarRequest's own edit dialog for a single address.
 */
package com.lanmevia.solarassist.device.device.bee.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.bee.activity.BeeControlActivity;
import com.lanmevia.solarassist.device.device.bee.activity.BeeEnableActivity;
import com.lanmevia.solarassist.device.device.bee.activity.BeeGridSetActivity;
import com.lanmevia.solarassist.device.device.bee.activity.BeeItalyRegActivity;
import com.lanmevia.solarassist.device.device.bee.activity.BeeItalyTestActivity;
import com.lanmevia.solarassist.device.device.bee.activity.BeeSystemSetActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.solar.Solar0x10;

/**
 * 实时设置
 */

public class BeeSettingFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;

    /**
     * Built once in initData and reused by every send that adds them as pre-commands.
     */
    private Solar0x10 data1;
    private Solar0x10 data2;
    private Solar0x10 data3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_bee_setting, container, false);
        mContext = getActivity();
        // initData runs after setupView; the data fields are read only when a dialog's yes button
        // fires, so they are set by then.
        setupView();
        initData();
        return mView;
    }

    private void initData() {
        data1 = new Solar0x10(8192, new byte[]{});
        data2 = new Solar0x10(8466, new byte[]{});
        data3 = new Solar0x10(8454, new byte[]{});
    }

    /**
     * 初始化View
     */
    private void setupView() {
        mView.findViewById(R.id.textview_system).setOnClickListener(this);
        mView.findViewById(R.id.textview_param).setOnClickListener(this);
        mView.findViewById(R.id.textview_control).setOnClickListener(this);
        mView.findViewById(R.id.textview_enable).setOnClickListener(this);
        mView.findViewById(R.id.textview_italy).setOnClickListener(this);
        mView.findViewById(R.id.textview_italy_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each of the six ids opens exactly one activity; clicks from any other view fall through
        // and do nothing.
        int id = view.getId();
        if (id == R.id.textview_system) {
            startActivity(new Intent(mContext, BeeSystemSetActivity.class));
        } else if (id == R.id.textview_param) {
            startActivity(new Intent(mContext, BeeGridSetActivity.class));
        } else if (id == R.id.textview_control) {
            startActivity(new Intent(mContext, BeeControlActivity.class));
        } else if (id == R.id.textview_enable) {
            startActivity(new Intent(mContext, BeeEnableActivity.class));
        } else if (id == R.id.textview_italy) {
            startActivity(new Intent(mContext,BeeItalyRegActivity.class));
        } else if (id == R.id.textview_italy_test) {
            startActivity(new Intent(mContext,BeeItalyTestActivity.class));
        }
    }

    /**
     * 延时电量投运
     */
    private void powerDelay() {
        // With setHasDefault(true), SolarRequest shows an edit dialog for address 8474 titled with
        // the delay-time string, passing 255, 0 and 0 through as given.
        new SolarRequest(mContext)
                .setHasDefault(true)
                .sendDataWithEditDialog(8474,
                        mContext.getResources().getString(R.string.activity_gf_set_time_delay), 255, 0, 0);
    }

    /**
     * 参数恢复
     */
    private void paramRecovery() {
        // The action name is inserted into the fragment_main_note format, and the result is
        // rendered with Html.fromHtml so that markup in that resource shows as styled text.
        String paramRecoveryHtml = String.format(mContext.getResources().getString(R.string.fragment_main_note),
                mContext.getString(R.string.fragment_device_main_setting_Restore_default_values));
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose. The
        // no button's null listener just closes the dialog without sending anything.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(paramRecoveryHtml))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On yes, data1 and then data3 are added as pre-commands, and then 0xaa is
                        // written to address 8456.
                        new SolarRequest(mContext)
                                .addPreCommand(data1)
                                .addPreCommand(data3)
                                .sendData(8456, (short) 0xaa);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 开机
     */
    private void turnon() {
        // Built like paramRecovery, but uses the reboot action text for the message.
        String turnonHtml = String.format(mContext.getResources().getString(R.string.fragment_main_note),
                mContext.getString(R.string.fragment_device_main_setting_reboot));
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(turnonHtml))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Turn-on and turn-off share the same pre-commands (data1, then data2) and
                        // the same address 8473; only the written value differs, 0xaf here and
                        // 0xae in turnoff.
                        new SolarRequest(mContext)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8473, (short) 0xaf);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 关机
     */
    private void turnoff() {
        // Builds its message with the close action text; the confirmation flow matches turnon.
        String turnoffHtml = String.format(mContext.getResources().getString(R.string.fragment_main_note),
                mContext.getString(R.string.fragment_device_main_setting_close));
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(turnoffHtml))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends 0xae to address 8473 after the data1 and data2 pre-commands.
                        new SolarRequest(mContext)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8473, (short) 0xae);
                    }
                })
                .create();
        dialog.show();
    }
}
