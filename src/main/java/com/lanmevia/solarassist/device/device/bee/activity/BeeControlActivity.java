/*
 * Reads device addresses 8474, 8476, 8480 and 8481 and shows them as a delay in seconds, a value
 * in tenths, a reactive-mode label and a factor. It also writes new values through dialogs.
 * loadData queues all four reads in one SolarTask, whose per-address decoders parse the bytes into
 * the mIndex fields and update the text views; a read failure shows a snackbar with a retry
 * action. Each write goes through a SolarRequest that first queues data1 and data2 as
 * pre-commands. Except for the on/off commands, a successful write reloads every value through
 * setSuccessCallback.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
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

public class BeeControlActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private RelativeLayout mReLayoutOn, mReLayoutOff, mReLayoutDelay, mReLayoutActive, mReLayoutReactive, mReLayoutFactor;
    private TextView mTextDelay, mTextActive, mTextReactive, mTextFactor;

    /**
     * Command objects built in initData; data1 and data2 are queued as pre-commands before every
     * write on this screen.
     */
    private Solar0x10 data1, data2, data3;

    private Snackbar snackbar;

    /**
     * Last decoded values per address. displayText8480 replaces mIndex8480 with a label position
     * (0 to 4, or -1), and reactivePower preselects and compares against that position.
     */
    private int mIndex8474 = 0, mIndex8476 = 0, mIndex8480 = 0, mIndex8481 = 0;

    /**
     * Runs after a successful read to hide a failure snackbar left over from an earlier attempt.
     */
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

    private SolarTask.OnDataCallback decode8474 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Decodes offset 0 and shows it in seconds, e.g. raw 30 becomes "30secs".
            mIndex8474 = SolarByteHelper.getIntFromByte2Big(data, 0);
            String strSec = String.valueOf(mIndex8474) + "secs";
            mTextDelay.setText(strSec);
        }
    };
    private SolarTask.OnDataCallback decode8476 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Value is in tenths: raw 1000 shows as "100.0".
            mIndex8476 = SolarByteHelper.getIntFromByte2Big(data, 0);
            String strActive = String.format("%.1f", 0.1f * mIndex8476) + "";
            mTextActive.setText(strActive);
        }
    };
    private SolarTask.OnDataCallback decode8480 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The raw code is turned into a label position by displayText8480 rather than shown
            // directly.
            mIndex8480 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayText8480();
        }
    };
    private SolarTask.OnDataCallback decode8481 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Uses the short helper, unlike the other decoders, and scales by 0.001: raw 950 shows
            // as "0.950".
            mIndex8481 = SolarByteHelper.getShortFromByte2Big(data, 0);
            String strFactor = String.format("%.3f", 0.001f * mIndex8481);
            mTextFactor.setText(strFactor);
        }
    };

    /**
     * Passed to writes so that a successful write rereads all four values and refreshes the
     * screen.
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
        setContentView(R.layout.activity_bee_control);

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

        mReLayoutOn = (RelativeLayout) findViewById(R.id.layout_turnon);
        mReLayoutOff = (RelativeLayout) findViewById(R.id.layout_turnoff);

        mReLayoutDelay = (RelativeLayout) findViewById(R.id.layout_delay);
        mTextDelay = (TextView) findViewById(R.id.textview_delay);

        mReLayoutActive = (RelativeLayout) findViewById(R.id.layout_active_power);
        mTextActive = (TextView) findViewById(R.id.textview_active_power);

        mReLayoutReactive = (RelativeLayout) findViewById(R.id.layout_reactive);
        mTextReactive = (TextView) findViewById(R.id.textview_reactive);

        mReLayoutFactor = (RelativeLayout) findViewById(R.id.layout_power_factor);
        mTextFactor = (TextView) findViewById(R.id.textview_power_factor);

        mReLayoutOn.setOnClickListener(this);
        mReLayoutOff.setOnClickListener(this);

        mReLayoutDelay.setOnClickListener(this);
        mReLayoutActive.setOnClickListener(this);
        mReLayoutReactive.setOnClickListener(this);
        mReLayoutFactor.setOnClickListener(this);

    }

    /**
     * Also called from the refresh menu item; each call sets up the toolbar, rebuilds the failure
     * snackbar and starts a new read.
     */
    private void setupView() {
        // setup the toolbar
        setupToolBar();

        // The snackbar's retry action repeats the full four-address read.
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        loadData();
    }

    /**
     * Relies on setupView having built the snackbar.
     */
    private void showReadFailed() {
        snackbar.show();
    }

    /**
     * Maps the raw mode code to its position in R.array.bee_factor: 0xA1 to 0, 0x55 to 1, 0xA2 to
     * 2, 0xA4 to 3 and 0xA3 to 4. Any other code becomes -1, which shows the unknown-state string
     * instead of indexing the array. The result overwrites mIndex8480, so afterwards the field
     * holds a position, not the raw code.
     */
    private void displayText8480() {
        String[] labels = getResources().getStringArray(R.array.bee_factor);
        if (mIndex8480 == 0xA1) {
            mIndex8480 = 0;
        } else if (mIndex8480 == 0x55) {
            mIndex8480 = 1;
        } else if (mIndex8480 == 0xA2) {
            mIndex8480 = 2;
        } else if (mIndex8480 == 0xA4) {
            mIndex8480 = 3;
        } else if (mIndex8480 == 0xA3) {
            mIndex8480 = 4;
        } else {
            mIndex8480 = -1;
        }

        mTextReactive.setText(mIndex8480 < 0 ? getString(R.string.unknown_state) : labels[mIndex8480]);
    }

    private void loadData() {

        // Queues four single-unit reads with code 3 into one task, each with its own decoder;
        // successCallback and failedCallback are handed to the task for the outcome.
        SolarTask task = new SolarTask(mContext, successCallback, failedCallback);
        task.add(3, 8474, 1, decode8474)
                .add(3, 8476, 1, decode8476)
                .add(3, 8480, 1, decode8480)
                .add(3, 8481, 1, decode8481)
                .execute();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.layout_turnon) {
            turnon();

        } else if (i == R.id.layout_turnoff) {
            turnoff();

        } else if (i == R.id.layout_delay) {
            powerDelayDialog();

        } else if (i == R.id.layout_active_power) {
            activePower();

        } else if (i == R.id.layout_reactive) {
            reactivePower();

        } else if (i == R.id.layout_power_factor) {
            powerFactor();

        }
    }

    /**
     * Offers the R.array.bee_delay choices with the second one preselected. The first choice
     * writes 0xFF straight to 8474, and the second opens the numeric edit dialog in powerDelay.
     * The dialog is dismissed before either request starts.
     */
    private void powerDelayDialog() {
        String[] labels = getResources().getStringArray(R.array.bee_delay);
        new AlertDialog.Builder(this).setTitle(R.string.fragment_device_main_setting_delay)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(labels, 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            new SolarRequest(mContext, setSuccessCallback)
                                    .addPreCommand(data1)
                                    .addPreCommand(data2)
                                    .sendData(8474, (short) 0xFF);
                        } else if (which == 1) {
                            powerDelay();
                        }
                    }
                })
                .create()
                .show();
    }

    private void powerFactor() {
        // Opens the edit dialog for 8481 with arguments 1000, -1000 and 0; after the reload,
        // decode8481 shows the stored value at its 0.001 scale.
        new SolarRequest(mContext, setSuccessCallback)
                .addPreCommand(data1)
                .addPreCommand(data2)
                .sendBeeDataWithEditDialog(8481, mContext.getResources().getString(R.string.activity_gf_set_time_factor), 1000, -1000, 0);
    }

    private void reactivePower() {
        String[] labels = getResources().getStringArray(R.array.bee_factor);
        new AlertDialog.Builder(this).setTitle(R.string.reactive_power_control_mode)
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(labels, mIndex8480, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reselecting the current mode sends nothing.
                        if (which == mIndex8480) {
                            return;
                        }

                        // Inverse of displayText8480, turning a position back into its raw code,
                        // e.g. position 3 is sent as 0xA4.
                        if (which == 0) {
                            which = 0xA1;
                        } else if (which == 1) {
                            which = 0x55;
                        } else if (which == 2) {
                            which = 0xA2;
                        } else if (which == 3) {
                            which = 0xA4;
                        } else if (which == 4) {
                            which = 0xA3;
                        }

                        new SolarRequest(mContext, setSuccessCallback)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8480, (short) which);
                    }
                })
                .create()
                .show();
    }


    private void activePower() {
        // Opens the edit dialog for 8476 with arguments 1100, 0 and 0; decode8476 shows the stored
        // value in tenths.
        new SolarRequest(mContext, setSuccessCallback)
                .addPreCommand(data1)
                .addPreCommand(data2)
                .sendDataWithEditDialog(8476, mContext.getResources().getString(R.string.activity_gf_set_time_active), 1100, 0, 0);
    }

    private void powerDelay() {
        // Opens the edit dialog for 8474 with arguments 250, 10 and 10; reached only through the
        // second choice in powerDelayDialog.
        new SolarRequest(mContext, setSuccessCallback)
                .addPreCommand(data1)
                .addPreCommand(data2)
                .sendDataWithEditDialog(8474, mContext.getResources().getString(R.string.activity_gf_set_time_delay), 250, 10, 10);
    }

    /**
     * Asks for confirmation in a non-cancelable dialog whose message is
     * R.string.fragment_main_note formatted with the button name and rendered as HTML. On yes it
     * writes 0x00AF to 8473.
     */
    private void turnon() {
        String strBtnName = mContext.getString(R.string.fragment_device_main_setting_reboot);
        String msg = String.format(mContext.getResources().getString(R.string.fragment_main_note), strBtnName);

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Built without a success callback, so the screen is not reloaded after
                        // this write.
                        new SolarRequest(mContext)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8473, (short) 0x00AF);
                    }
                })
                .create()
                .show();
    }

    /**
     * Uses the same confirmation flow as turnon but writes 0x00AE to 8473, also without a reload
     * afterwards.
     */
    private void turnoff() {
        String strBtnName = mContext.getString(R.string.fragment_device_main_setting_close);
        String msg = String.format(mContext.getResources().getString(R.string.fragment_main_note), strBtnName);

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext)
                                .addPreCommand(data1)
                                .addPreCommand(data2)
                                .sendData(8473, (short) 0x00AE);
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
        // The toolbar home button closes the screen.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            // Refresh reruns setupView, rebuilding the toolbar and snackbar and rereading every
            // value.
            setupView();
        }
        return super.onOptionsItemSelected(item);
    }
}
