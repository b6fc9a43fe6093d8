/*
 * Lets the user view and change two grid settings of the connected device and trigger three
 * one-shot commands. On creation, and after every successful setting write, initData reads two
 * consecutive values starting at address 56. decode56_57 turns them into button labels and keeps
 * the indexes in mModelIndex and mPriorityIndex. Tapping a grid button opens a single-choice list
 * preselected at the stored index; picking an entry writes that index and, through
 * setSuccessCallback, triggers a fresh read. A failed read shows a retry snackbar that simply
 * repeats initData.
 */
package com.lanmevia.solarassist.device.device.ea3khd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

@SuppressWarnings("FieldCanBeLocal")
public class EA3KHDBaseSetActivity extends EBaseActivity implements View.OnClickListener {

    /**
     * Device addresses used by this screen; 56 and 57 are adjacent, which is why a single
     * two-value read starting at 56 fills both settings.
     */
    private static final int ADDRESS_RESTORATION = 0;
    private static final int ADDRESS_RESET_POWER = 2;
    private static final int ADDRESS_CLEAR_HISTORY = 3;
    private static final int ADDRESS_GRID_MODEL = 56;
    private static final int ADDRESS_GRID_MODEL_PRIORITY = 57;

    private Context mContext;

    private Snackbar snackbar;

    private Button mBtnGridModel, mBtnGridModelPriority;

    /**
     * Last indexes read from the device; both start at 0 before any read, so a dialog opened
     * before data arrives preselects the first entry.
     */
    private int mModelIndex, mPriorityIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea3khd_base_set);
        // initView must run first: the read callback writes to mBtnGridModel and
        // mBtnGridModelPriority, and a failed read shows the snackbar, and both are created there.
        initView();
        initData();
    }

    private void initView() {
        mContext = this;
        setupToolBar();
        // Buttons are looked up before initOnClickView, which registers listeners on mBtnGridModel
        // and mBtnGridModelPriority and would hit null fields otherwise.
        initButton();
        initOnClickView();
        initSnackBar();
    }

    private void initButton() {
        mBtnGridModel = (Button) findViewById(R.id.grid_model);
        mBtnGridModelPriority = (Button) findViewById(R.id.grid_model_priority);
    }

    private void initOnClickView() {
        findViewById(R.id.restoration).setOnClickListener(this);
        findViewById(R.id.reset_power).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
        mBtnGridModel.setOnClickListener(this);
        mBtnGridModelPriority.setOnClickListener(this);
    }

    private void initSnackBar() {
        snackbar = Snackbar.make(mToolbar,
                getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData();
                            }
                        });
    }

    private void initData() {
        // The success callback only dismisses a retry snackbar that may still be visible; the
        // decoding itself happens in decode56_57.
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(0x03, ADDRESS_GRID_MODEL, 0x02, decode56_57)
                .execute();
    }

    private SolarTask.OnDataCallback decode56_57 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The value for address 56 sits at byte offset 0 and the one for 57 at offset 2, each
            // taking two bytes.
            mModelIndex = SolarByteHelper.getIntFromByte2Big(data, 0);
            mPriorityIndex = SolarByteHelper.getIntFromByte2Big(data, 2);
            String gridModelText = getGridModelText(mModelIndex);
            mBtnGridModel.setText(gridModelText);
            String gridModelPriorityText = getGridModelPriorityText(mPriorityIndex);
            mBtnGridModelPriority.setText(gridModelPriorityText);
        }
    };

    private String getGridModelText(int index) {
        String[] mStringArray = mContext.getResources().getStringArray(R.array.device_ea3khd_grid_model);
        // An index outside the string array, for example 3 when the array has three entries, or
        // any negative one, shows the plain off-grid label instead of throwing; a valid index
        // gives the tip text, a colon and the array entry.
        if (index < 0 || index >= mStringArray.length) {
            return getString(R.string.off_grid_model);
        } else {
            return getString(R.string.off_grid_model_tip) + ": " + mStringArray[index];
        }
    }

    private String getGridModelPriorityText(int index) {
        String[] mStringArray = mContext.getResources().getStringArray(R.array.device_ea3khd_grid_model_priority);
        if (index < 0 || index >= mStringArray.length) {
            return getString(R.string.off_grid_mode_priority);
        } else {
            return getString(R.string.off_grid_model_priority_tip) + ": " + mStringArray[index];
        }
    }

    private void showReadFailed() {
        snackbar.show();
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    /**
     * Used for setting writes: re-reading after success makes the buttons show what the device now
     * reports rather than what was picked.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            initData();
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.restoration) {
            sendCommand(ADDRESS_RESTORATION, R.string.activity_series_engineer_recovery_bt1);
        } else if (id == R.id.reset_power) {
            sendCommand(ADDRESS_RESET_POWER, R.string.activity_series_engineer_recovery_bt3);
        } else if (id == R.id.clear_history) {
            sendCommand(ADDRESS_CLEAR_HISTORY, R.string.activity_series_engineer_recovery_bt8);
        } else if (id == R.id.grid_model) {
            handleGridModel();
        } else if (id == R.id.grid_model_priority) {
            handleGridModelPriority();
        }
    }

    private void handleGridModel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.off_grid_model_tip))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_grid_model, mModelIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SolarRequest(mContext, setSuccessCallback)
                                .sendData(ADDRESS_GRID_MODEL, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void handleGridModelPriority() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.off_grid_model_priority_tip))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_grid_model_priority, mPriorityIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SolarRequest(mContext, setSuccessCallback)
                                .sendData(ADDRESS_GRID_MODEL_PRIORITY, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void sendCommand(int address, @StringRes int titleId) {
        // The three commands differ only in address and title string; the written value is always
        // 0xffff cast to short.
        SolarRequestUtil.sendSolarRequest(mContext, address, (short) 0xffff, titleId);
    }

}
