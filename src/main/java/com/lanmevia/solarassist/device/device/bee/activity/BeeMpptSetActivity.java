/*
 * Shows the number held in register 24629 and lets the user edit it. loadData reads the register,
 * and decode24629 prints it unscaled. Tapping the row sends three empty pre-commands, then an edit
 * dialog for 24629, and success rereads the register.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class BeeMpptSetActivity extends EBaseActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout mReLayoutMppt;
    private TextView mText;
    private Solar0x10 data1;
    private Solar0x10 data2;
    private Solar0x10 data3;

    private int mIndex24629 = 0;
    private Snackbar snackbar;
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };
    private Runnable failedCallback = new Runnable() {

        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode24629 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] buff) {
            // The value comes from the start of the one-register reply and is shown as a plain
            // integer.
            mIndex24629 = SolarByteHelper.getIntFromByte2Big(buff, 0);
            mText.setText("" + mIndex24629);
        }
    };

    /**
     * Rereads 24629 after a successful write so the label shows the stored value.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bee_mppt);
        mContext = this;
        setupView();
    }

    private void setupView() {
        mReLayoutMppt = (RelativeLayout) findViewById(R.id.layout_mppt);
        mText = (TextView) findViewById(R.id.textview_mppt);

        mReLayoutMppt.setOnClickListener(this);

        snackbar = Snackbar.make(mReLayoutMppt, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });

        setupToolBar();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Pre-commands for 24576, 24580 and 24627 with empty payloads are rebuilt per click and
        // sent before the value.
        data1 = new Solar0x10(24576, new byte[]{});
        data2 = new Solar0x10(24580, new byte[]{});
        data3 = new Solar0x10(24627, new byte[]{});
        // setHasDefault(true) and the numbers 5000, 3000 and 3000 are passed to SolarRequest as
        // they stand, with 24629 as the target address.
        new SolarRequest(mContext, setSuccessCallback)
                .setHasDefault(true)
                .addPreCommand(data1).addPreCommand(data2).addPreCommand(data3)
                .sendDataWithEditDialog(24629, null, 5000, 3000, 3000);
    }

    private void showReadFailed() {
        snackbar.show();
    }

    private void loadData() {
        // One-register read of 24629; a failure shows the retry snackbar.
        new SolarTask(mContext, successCallback, failedCallback).add(0x03, 24629, 0x01, decode24629).execute();
    }


}
