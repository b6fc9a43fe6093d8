/*
 * Shows and edits one setting stored at address 0x27. On create it reads the value into mIndex39
 * and shows the matching entry of a string array. Tapping the row opens a single-choice list, and
 * picking a different entry writes its position back and reads the value again. A failed read
 * shows a Snackbar whose retry reads again, and a successful read dismisses it.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA20_40KCommonStandActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private RelativeLayout mReLayoutStand;
    private TextView mText39;
    private Snackbar snackbar;

    /**
     * Stays -1 until the first successful read, so the choice dialog opens with nothing checked.
     */
    private int mIndex39 = -1;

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

    private SolarTask.OnDataCallback decode39 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Takes the value from the start of the response and redraws the label right away.
            mIndex39 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA39();
        }
    };
    /**
     * After a successful write, reads 0x27 again so the label shows what the device now holds.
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
        setContentView(R.layout.activity_common_standard);
        setupView();
    }

    private void setupView() {
        mContext = this;

        mReLayoutStand = (RelativeLayout) findViewById(R.id.layout_standard);
        mText39 = (TextView) findViewById(R.id.textview_standresult);
        mReLayoutStand.setOnClickListener(this);

        snackbar = Snackbar.make(mReLayoutStand, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        setupToolBar();
        loadData();
    }

    private void loadData() {
        // Reads one value at 0x27; decode39 handles the data, and the success and failure
        // runnables control the Snackbar.
        new SolarTask(mContext, successCallback, failedCallback)
                .add(3, 0x27, 1, decode39)
                .execute();
    }

    private void showReadFailed() {
        snackbar.show();
    }

    private void displayTextA39() {
        String[] mItems39 = getResources().getStringArray(R.array.sea20_40ktlsi_enginner_address39);
        // An out-of-range value is shown as entry 0. mIndex39 keeps the device's value, so
        // picking the first item still writes it.
        int index = mIndex39;
        if (index < 0 || index >= mItems39.length)
            index = 0;
        mText39.setText(mItems39[index]);
    }

    @Override
    public void onClick(View v) {
        String[] mItems39 = getResources().getStringArray(R.array.sea20_40ktlsi_enginner_address39);
        // -1 leaves every item unchecked when the stored value is unread or outside the array.
        int checked = (mIndex39 >= 0 && mIndex39 < mItems39.length) ? mIndex39 : -1;
        if (v.getId() == R.id.layout_standard) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.girdstandards)
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(mItems39, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Choosing the entry that matches the device value skips the write;
                            // otherwise the list position itself is written as the new value.
                            if (which == mIndex39)
                                return;
                            new SolarRequest(mContext, setSuccessCallback).sendData(0x27, (short) which);
                        }
                    }).create().show();
        }
    }
}
