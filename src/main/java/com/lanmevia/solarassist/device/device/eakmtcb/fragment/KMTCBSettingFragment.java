/*
 * Device settings screen with five tappable items; each one either opens another activity or sends
 * a single write to the device. onClick dispatches on the view id. Turn-on and turn-off write
 * different values to the same address through sendSolarRequest, which sends only after the user
 * confirms a dialog.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.fragment;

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
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.TimeSettingActivity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEngineerActivity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBRS485Activity;
import com.lanmevia.solarassist.device.request.SolarRequest;

/**
 * kmt-cb 的设置项fragment
 *
 */
public class KMTCBSettingFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_box_setting, container, false);
        mContext = getActivity();
        setupView();

        return mView;
    }

    private void setupView() {
        mView.findViewById(R.id.textview_time).setOnClickListener(this);
        mView.findViewById(R.id.textview_485).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        // Every item uses this fragment as its listener, so each id set here must have a matching
        // branch in onClick.
        mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_time) {
            Intent intent = new Intent(mContext, TimeSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_485) {
            Intent intent = new Intent(mContext, KMTCBRS485Activity.class);
            startActivity(intent);
        } else if (id == R.id.textview_turnon) {
            solarTurnOn();

        } else if (id == R.id.textview_turnoff) {
            solarTurnOff();

        } else if (id == R.id.textview_engineer) {
            DeviceManager manager = DeviceManager.getInstance();
            // Version 1 shows a toast, version 2 opens the engineer screen, and any other version
            // does nothing.
            if (manager.getCurrentVersion() == 1) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion), Toast.LENGTH_SHORT)
                        .show();
            } else if (manager.getCurrentVersion() == 2) {
                Intent intent = new Intent(mContext, KMTCBEngineerActivity.class);
                startActivity(intent);
            }
        }
    }

    private void solarTurnOn() {
        // solarTurnOff uses the same address; only the value written and the note shown differ.
        int address = 0x196;
        short num = 0x55;
        String strNote = mContext.getResources().getString(R.string.fragment_device_main_setting_reboot);
        sendSolarRequest(address, num, strNote);

    }

    private void solarTurnOff() {
        int address = 0x196;
        short num = 0xAA;
        String strNote = mContext.getResources().getString(R.string.fragment_device_main_setting_close);
        sendSolarRequest(address, num, strNote);
    }


    /**
     * address and num are final so the confirm listener can capture them.
     */
    private void sendSolarRequest(final int address, final short num, String strItem) {
        // strItem is inserted into the note format string, and the result is parsed as HTML so
        // markup in the resource renders.
        String strNote = String.format(mContext.getResources().getString(R.string.fragment_main_note), strItem);
        // setCancelable(false) keeps back and outside taps from closing the dialog, so the buttons
        // are the only way out. The cancel button has a null listener, so it only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(strNote))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new request is built only on confirm, using the captured address and
                        // value.
                        SolarRequest request = new SolarRequest(mContext);
                        request.sendData(address, num);
                    }
                })
                .create();
        dialog.show();
    }
}
