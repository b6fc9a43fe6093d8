/*
 * Reads 13 units starting at address 8525 in one request and shows four settings from that block:
 * an Italy-mode label, a DRM label, an AI label and a time value in tenths. decode8525_to_8537
 * slices the block by byte offset into the mIndex fields and their views. Writes go through
 * SolarRequest with data1 and data2 queued first, and a successful write reloads the block. Read
 * failures show a snackbar whose retry action repeats the read.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class BeeEnableActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private RelativeLayout mReLayoutDrm, mReLayoutAI, mReLayoutAnti, mReLayoutItaly;
    private TextView mTextDRM, mTextAi, mTextAnti, mTextItaly;

    /**
     * data1 and data2 are queued as pre-commands before every write on this screen.
     */
    private Solar0x10 data1, data2, data3;

    private Snackbar snackbar;

    /**
     * The display methods turn mIndex8525, mIndex8527 and mIndex8530 into positions in their label
     * arrays, which the set dialogs then preselect and compare against.
     */
    private int mIndex8525 = 0, mIndex8537 = 0, mIndex8530 = 0, mIndex8527 = 0;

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

    /**
     * Byte offsets follow the addresses at two bytes each from 8525: offset 4 is 8527, offset 10
     * is 8530, and offset 20 is 8535, the address antiSet writes.
     */
    private SolarTask.OnDataCallback decode8525_to_8537 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mIndex8525 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayText8525();

            mIndex8527 = SolarByteHelper.getIntFromByte2Big(data, 4);
            displayText8527();

            mIndex8537 = SolarByteHelper.getIntFromByte2Big(data, 20);
            // Tenths: raw 25 shows as "2.5".
            String strTime = String.format("%.1f", 0.1f * mIndex8537) + "";
            mTextAnti.setText(strTime);

            mIndex8530 = SolarByteHelper.getIntFromByte2Big(data, 10);
            displayText8530();
        }
    };

    /**
     * Passed to each write so that a success rereads the whole block.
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
        setContentView(R.layout.activity_bee_enable);

        mContext = this;

        setupView();
        // initData has to run before any click handler can fire, because every write queues data1
        // and data2.
        initData();
        initView();
    }

    private void initData() {
        data1 = new Solar0x10(8192, new byte[]{});
        data2 = new Solar0x10(8466, new byte[]{});
        data3 = new Solar0x10(8454, new byte[]{});
    }

    private void initView() {

        mReLayoutDrm = (RelativeLayout) findViewById(R.id.layout_DRM);
        mReLayoutAI = (RelativeLayout) findViewById(R.id.layout_AI);
        mTextAi = (TextView) findViewById(R.id.textview_ai);
        mTextDRM = (TextView) findViewById(R.id.textview_drm);

        mReLayoutItaly = (RelativeLayout) findViewById(R.id.layout_Italy);
        mTextItaly = (TextView) findViewById(R.id.textview_Italy);

        mReLayoutAnti = (RelativeLayout) findViewById(R.id.layout_anti);
        mTextAnti = (TextView) findViewById(R.id.textview_anti);

        mReLayoutDrm.setOnClickListener(this);
        mReLayoutAI.setOnClickListener(this);
        mReLayoutAnti.setOnClickListener(this);
        mReLayoutItaly.setOnClickListener(this);
    }

    /**
     * Called again by refresh; each call sets up the toolbar, rebuilds the failure snackbar and
     * starts a new block read.
     */
    private void setupView() {
        // setup the toolbar
        setupToolBar();

        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        loadData();
    }

    private void showReadFailed() {
        snackbar.show();
    }

    /**
     * 0x55 becomes position 0 and any other raw value becomes position 1, so every read shows one
     * of two labels. drmSet reverses this, sending 0x55 for position 0 and 0xAA for position 1.
     */
    private void displayText8527() {
        String[] labels = getResources().getStringArray(R.array.bee_drm);
        if (mIndex8527 == 0x55) {
            mIndex8527 = 0;
        } else {
            mIndex8527 = 1;
        }
        mTextDRM.setText(labels[mIndex8527]);
    }

    /**
     * 0xAA becomes position 0 and 0x55 becomes position 1. A raw 0xffff returns early and leaves
     * the label as it was. Any other raw value is used unchanged as the array index.
     */
    private void displayText8530() {
        String[] labels = getResources().getStringArray(R.array.bee_ai);
        if (mIndex8530 == 0xAA) {
            mIndex8530 = 0;
        } else if (mIndex8530 == 0x55) {
            mIndex8530 = 1;
        } else if (mIndex8530 == 0xffff) {
            return;
        }
        mTextAi.setText(labels[mIndex8530]);
    }

    /**
     * Only 0x04 and 0x08 are remapped, to positions 3 and 4, and 0xffff leaves the label
     * unchanged. Other raw values index R.array.bee_Italy directly, e.g. raw 1 shows labels[1].
     */
    private void displayText8525() {
        String[] labels = getResources().getStringArray(R.array.bee_Italy);
        if (mIndex8525 == 0x04) {
            mIndex8525 = 3;
        } else if (mIndex8525 == 0x08) {
            mIndex8525 = 4;
        } else if (mIndex8525 == 0xffff) {
            return;
        }
        mTextItaly.setText(labels[mIndex8525]);
    }

    private void loadData() {

        // A single read of 13 units from 8525 with code 3 fills all four views through one
        // decoder.
        SolarTask task = new SolarTask(mContext, successCallback, failedCallback);
        task.add(3, 8525, 13, decode8525_to_8537)
                .execute();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.layout_Italy) {
            italySet();

        } else if (i == R.id.layout_DRM) {
            drmSet();

        } else if (i == R.id.layout_AI) {
            aiSet();

        } else if (i == R.id.layout_anti) {
            antiSet();

        }
    }

    private void antiSet() {
        // Opens the edit dialog for 8535 with arguments 1000, 1 and 1; after the reload the value
        // comes back at offset 20 and is shown in tenths.
        new SolarRequest(mContext, setSuccessCallback)
                .addPreCommand(data1)
                .addPreCommand(data2)
                .sendDataWithEditDialog(8535, mContext.getResources().getString(R.string.activity_gf_set_time_anti), 1000, 1, 1);
    }

    private void italySet() {
        String[] labels = getResources().getStringArray(R.array.bee_Italy);
        new AlertDialog.Builder(this).setTitle(R.string.fragment_device_main_setting_italy)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(labels, mIndex8525, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reselecting the current position sends nothing.
                        if (which == mIndex8525) {
                            return;
                        }

                        // Reverses displayText8525: positions 3 and 4 go back to 0x04 and 0x08,
                        // and other positions are sent as the position number itself, e.g.
                        // position 2 sends 2.
                        if (which == 4) {
                            which = 0x08;
                        } else if (which == 3) {
                            which = 0x04;
                        }

                        new SolarRequest(mContext, setSuccessCallback)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8525, (short) which);
                    }
                })
                .create()
                .show();
    }


    private void drmSet() {
        String[] labels = getResources().getStringArray(R.array.bee_drm);
        new AlertDialog.Builder(this).setTitle(R.string.fragment_device_main_setting_open_drm)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(labels, mIndex8527, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == mIndex8527) {
                            return;
                        }

                        // Position 0 sends 0x55 and position 1 sends 0xAA; displayText8527 reads
                        // these back as 0 and 1.
                        if (which == 0) {
                            which = 0x55;
                        } else if (which == 1) {
                            which = 0xAA;
                        }

                        new SolarRequest(mContext, setSuccessCallback)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8527, (short) which);
                    }
                })
                .create()
                .show();
    }

    private void aiSet() {
        String[] labels = getResources().getStringArray(R.array.bee_ai);
        new AlertDialog.Builder(this).setTitle(R.string.fragment_device_main_setting_ai)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(labels, mIndex8530, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == mIndex8530) {
                            return;
                        }

                        // Position 0 sends 0xAA and position 1 sends 0x55, matching the mapping in
                        // displayText8530.
                        if (which == 0) {
                            which = 0xAA;
                        } else if (which == 1) {
                            which = 0x55;
                        }

                        new SolarRequest(mContext, setSuccessCallback)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8530, (short) which);
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            // Refresh reruns setupView, which repeats the block read.
            setupView();
        }
        return super.onOptionsItemSelected(item);
    }
}
