/*
 * Reads three register blocks from the device (71–72, 138 and 407–408), shows them in text rows,
 * and lets the user edit each row through dialogs that write back to the device. setupData starts
 * one SolarTask whose per-block callbacks decode the bytes, fill the TextViews and keep the raw
 * bytes in fields. The click handlers later read those cached bytes to preselect dialog choices.
 * Every successful write runs setSuccessCallback, which calls setupData again so the screen shows
 * the device's new state. A failed read shows a snackbar whose retry action also calls setupData.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class KMTCBEGBt2Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mText71, mText72;
    private TextView mText138_1, mText138_2, mText138_3, mText138_4;
    private TextView mText407, mText408;

    /**
     * Raw bytes from the last successful read, kept for the 138 and 407 dialogs to preselect from;
     * they stay all zeros until the first read succeeds.
     */
    private byte[] data71_to_72 = new byte[4];
    private byte[] data138 = new byte[2];
    private byte[] data407_to_408 = new byte[4];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt2);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;

        setupToolBar();

        mText71 = (TextView) findViewById(R.id.textview_a71);
        mText72 = (TextView) findViewById(R.id.textview_a72);

        mText407 = (TextView) findViewById(R.id.textview_a407);
        mText408 = (TextView) findViewById(R.id.textview_a408);

        mText138_1 = (TextView) findViewById(R.id.textview_a138_1);
        mText138_2 = (TextView) findViewById(R.id.textview_a138_2);
        mText138_3 = (TextView) findViewById(R.id.textview_a138_3);
        mText138_4 = (TextView) findViewById(R.id.textview_a138_4);

        findViewById(R.id.layout_c71).setOnClickListener(this);
        findViewById(R.id.layout_c72).setOnClickListener(this);
        findViewById(R.id.layout_c407).setOnClickListener(this);
        findViewById(R.id.layout_c408).setOnClickListener(this);
        findViewById(R.id.layout_c138_1).setOnClickListener(this);
        findViewById(R.id.layout_c138_2).setOnClickListener(this);
        findViewById(R.id.layout_c138_3).setOnClickListener(this);
        findViewById(R.id.layout_c138_4).setOnClickListener(this);
    }

    private void setupData() {
        // Each add names function code 3, a start address, a register count and a decoder; the
        // decoders read two big-endian bytes per register, so the two-register blocks arrive as
        // four bytes.
        new SolarTask(mContext, null, run)
                .add(3, 71, 2, decode71)
                .add(3, 138, 1, decode138)
                .add(3, 407, 2, decode407)
                .execute();
    }

    /**
     * Shows the read-failure snackbar; SolarTask receives it as its third constructor argument.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode71 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies four bytes, so a reply shorter than four bytes makes arraycopy throw.
            System.arraycopy(data, 0, data71_to_72, 0, data71_to_72.length);

            // Bytes 0–1 are register 71 and bytes 2–3 are register 72, each read as an
            // unsigned-style big-endian pair.
            int v71 = SolarByteHelper.getIntFromByte2Big(data, 0);
            int v72 = SolarByteHelper.getIntFromByte2Big(data, 2);

            String text71 = v71 + "";
            String text72 = v72 + "";

            mText71.setText(text71);
            mText72.setText(text72);
        }
    };

    /**
     * 系统控制使能
     */
    private SolarTask.OnDataCallback decode138 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data138, 0, 2);

            // All four rows are reset first, so a bit that was cleared since the last read goes
            // back to the first label instead of keeping the old text.
            mText138_1.setText("禁止");
            mText138_2.setText("禁止");
            mText138_3.setText("禁止");
            mText138_4.setText("禁止");

            int v = SolarByteHelper.getIntFromByte2Big(data, 0);

            // Bits 0–3 map to rows 1–4; for example v = 0x0005 sets rows 1 and 3 to the second
            // label and leaves rows 2 and 4 on the first.
            int c = v & 0x0001;
            if (c > 0) mText138_1.setText("使能");
            c = v & 0x0002;
            if (c > 0) mText138_2.setText("使能");
            c = v & 0x0004;
            if (c > 0) mText138_3.setText("使能");
            c = v & 0x0008;
            if (c > 0) mText138_4.setText("使能");
        }
    };

    private SolarTask.OnDataCallback decode407 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data407_to_408, 0, data407_to_408.length);

            int v407 = SolarByteHelper.getIntFromByte2Big(data, 0);
            int v408 = SolarByteHelper.getIntFromByte2Big(data, 2);

            String text408 = v408 + "";
            mText408.setText(text408);

            // Entry i of this array matches bit i of register 407.
            String[] strings = mContext.getResources().getStringArray(R.array.box_address_407);

            // the lowest set bit of 407 selects the shown entry
            for (int i = 0; i < strings.length; i++) {
                // Shows the lowest set bit's entry; v407 = 0x0004 skips bits 0 and 1 and shows
                // strings[2]. If no bit within the array's length is set, the row keeps its
                // previous text.
                if ((((v407 >>> i) & 0x01) > 0)) {
                    mText407.setText(strings[i]);
                    break;
                }
            }
        }
    };

    private void showReadFailed() {
        // Stays until the user acts; the retry action runs the full read again.
        Snackbar.make(mToolbar, "数据读取失败！", Snackbar.LENGTH_INDEFINITE)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh re-reads all three blocks; home closes the screen.
        if (id == android.R.id.home) finish();
        else if (id == R.id.item_refresh) setupData();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_c71) {
            // Registers 71 and 72 use Short.MAX_VALUE where 408 uses 65535; all three re-read the
            // screen through setSuccessCallback after a successful write.
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(71, null, Short.MAX_VALUE, 0, 1);
        } else if (v.getId() == R.id.layout_c72) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(72, null, Short.MAX_VALUE, 0, 1);
        } else if (v.getId() == R.id.layout_c407) {
            handleAddress407();
        } else if (v.getId() == R.id.layout_c408) {
            new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(408, null, 65535, 0, 0);
        } else if (
                (v.getId() == R.id.layout_c138_1) ||
                        (v.getId() == R.id.layout_c138_2) ||
                        (v.getId() == R.id.layout_c138_3) ||
                        (v.getId() == R.id.layout_c138_4)
                ) {
            handleAddress138();
        }
    }

    private void handleAddress407() {
        // Uses the cached bytes, not a fresh read, and scans only bits 0–5; with v = 0x0008 the
        // dialog preselects index 3, and with no bit set it preselects index 0.
        int v = SolarByteHelper.getIntFromByte2Big(data407_to_408, 0);
        int index = 0;

        for (int i = 0; i < 6; i++) {
            if ((((v >>> i) & 0x01) > 0)) {
                index = i;
                break;
            }
        }

        new AlertDialog.Builder(mContext).setTitle("调试模式").setCancelable(false)
                .setSingleChoiceItems(R.array.box_address_407, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // the chosen entry is sent as a single set bit
                        int sendValue = (0x01 << which) & 0xFFFF;
                        new SolarRequest(mContext, setSuccessCallback).sendData(407, (short) sendValue);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Run after a successful write so that every displayed value is read back from the device.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    private void handleAddress138() {
        final boolean[] checkedItems = { false, false, false, false, false, false };
        // Preselects the four items from bits 0–3 of the cached register 138 value.
        int v = SolarByteHelper.getIntFromByte2Big(data138, 0);

        for (int i = 0; i < 4; i++) {
            if ((((v >>> i) & 0x01) > 0)) {
                checkedItems[i] = true;
            } else {
                checkedItems[i] = false;
            }
        }

        new AlertDialog.Builder(mContext).setTitle("系统控制使能").setCancelable(false)
                .setMultiChoiceItems(mContext.getResources().getStringArray(R.array.box_address_138), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Updates the array in place, because the positive button reads these same
                        // flags to build the value it sends.
                        checkedItems[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts with bits 1–3 set and bit 0 taken from item 0, then clears each
                        // unchecked bit. With {true, false, true, false}: 0x000F, then & 0x00FD
                        // gives 0x000D, then & 0x00F7 gives 0x0005. Bits above 3 are always sent
                        // as zero.
                        int sendValue = checkedItems[0] ? 0x000F : 0x000E;
                        if (!checkedItems[1]) sendValue = sendValue & 0x00FD;
                        if (!checkedItems[2]) sendValue = sendValue & 0x00FB;
                        if (!checkedItems[3]) sendValue = sendValue & 0x00F7;

                        new SolarRequest(mContext, setSuccessCallback).sendData(138, (short) sendValue);
                    }
                })
                .create().show();
    }
}
