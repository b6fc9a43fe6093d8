/*
 * Shows the grid standard currently set on the device and lets the user pick a new one. loadData
 * reads register 24617, and decode24617 stores it. displayTextA24617 then turns the device code
 * into a position in the bee_country_map string array and keeps that position in mIndex24617.
 * Tapping the row opens a single-choice dialog preselected at that position. A new choice is
 * mapped back to a device code and sent to 24617, and the request's success callback reads the
 * register again so the label follows the device.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class BeeMdspSetActivity extends EBaseActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout mReLayoutMdsp;
    private TextView mText;
    private Solar0x10 data1;
    private Solar0x10 data2;

    /**
     * Holds the raw code only between decode and display. After displayTextA24617 it holds the
     * array position, or -1 when the code has no entry.
     */
    private int mIndex24617 = 0;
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

    private SolarTask.OnDataCallback decode24617 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] buff) {
            mIndex24617 = SolarByteHelper.getIntFromByte2Big(buff, 0);
            displayTextA24617();
        }
    };

    /**
     * Runs after a successful write and rereads 24617 so the label shows what the device now
     * holds.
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
        setContentView(R.layout.activity_bee_mdsp);
        mContext = this;
        setupView();
    }

    private void setupView() {
        mReLayoutMdsp = (RelativeLayout) findViewById(R.id.layout_mdsp);
        mText = (TextView) findViewById(R.id.textview_mdspresult);
        mReLayoutMdsp.setOnClickListener(this);

        snackbar = Snackbar.make(mReLayoutMdsp, mContext.getResources().getString(R.string.activity_read_failed),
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

    private void showReadFailed() {
        snackbar.show();
    }

    private void displayTextA24617() {
        String[] items = getResources().getStringArray(R.array.bee_country_map);
        // Negative codes fall back to position 0.
        if (mIndex24617 < 0) {
            mIndex24617 = 0;
        }
        // Six device codes differ from their array position and are remapped, e.g. 0x3c (60)
        // becomes position 0x16 (22). Because this is an else-if chain only one rule applies, so
        // 0x19 moves to 0x15 and is not remapped again, while 0x3f takes position 0x19. All other
        // codes are used as positions directly.
        if (mIndex24617 == 0x19) {
            mIndex24617 = 0x15;
        } else if (mIndex24617 == 0x3c) {
            mIndex24617 = 0x16;
        } else if (mIndex24617 == 0x3d) {
            mIndex24617 = 0x17;
        } else if (mIndex24617 == 0x3e) {
            mIndex24617 = 0x18;
        } else if (mIndex24617 == 0x3f) {
            mIndex24617 = 0x19;
        } else if (mIndex24617 == 0x48) {
            mIndex24617 = 0x1a;
        }
        // A code past the end of the array becomes -1. That shows the unknown text instead of
        // indexing out of bounds and leaves the dialog with no item checked.
        if (mIndex24617 >= items.length) {
            mIndex24617 = -1;
        }
        mText.setText(mIndex24617 < 0 ? getString(R.string.unknown_state) : items[mIndex24617]);
    }

    private void loadData() {
        new SolarTask(mContext, successCallback, failedCallback).add(0x03, 24617, 0x01, decode24617).execute();
    }

    @Override
    public void onClick(View v) {
        String[] items = getResources().getStringArray(R.array.bee_country_map);
        // Two pre-commands, for 24576 and 24580 with empty payloads, are rebuilt on every click
        // and sent ahead of the write.
        data1 = new Solar0x10(24576, new byte[]{});
        data2 = new Solar0x10(24580, new byte[]{});
        if (v.getId() == R.id.layout_mdsp) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(BeeMdspSetActivity.this)
                    .setTitle(R.string.girdstandards)
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(items, mIndex24617, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Picking the position already shown closes the dialog without sending
                            // anything.
                            if (which == mIndex24617) {
                                return;
                            }
                            // Inverse of the mapping in displayTextA24617, turning a position back
                            // into a device code, e.g. position 0x17 is sent as 0x3d. Other
                            // positions are sent unchanged.
                            if (which == 0x16) {
                                which = 0x3c;
                            } else if (which == 0x17) {
                                which = 0x3d;
                            } else if (which == 0x18) {
                                which = 0x3e;
                            } else if (which == 0x19) {
                                which = 0x3f;
                            } else if (which == 0x1a) {
                                which = 0x48;
                            } else if (which == 0x15) {
                                which = 0x19;
                            }
                            // Sends the code to 24617 as a short after the two pre-commands; on
                            // success setSuccessCallback rereads the register.
                            new SolarRequest(mContext, setSuccessCallback)
                                    .addPreCommand(data1).addPreCommand(data2)
                                    .sendData(24617, (short) which);
                            Log.e("88888========", "" + which);
                        }
                    });
            dialog.create().show();
        }
    }
}
