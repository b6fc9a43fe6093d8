/*
 * Reads 27 consecutive registers, addresses 4100 through 4126, and shows them as a timestamp plus
 * eight test steps. loadData queues one SolarTask read. Its decoder callback unpacks the reply
 * into the mIndex fields and calls displayText, which rewrites every TextView from those fields.
 * The success callback hides the read-failed snackbar and the failure callback shows it. The
 * snackbar's Retry action and the toolbar refresh item both start a new read.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class BeeItalyTestActivity extends EBaseActivity {
    private Context mContext;
    private TextView mTexttime;
    /**
     * mText1 to mText16 are bound to text_value1..16 and show the two measured values of each
     * step. mText17 to mText24 are bound to text_step1..8 and show each step's pass or fail state.
     */
    private TextView mText1;
    private TextView mText2;
    private TextView mText3;
    private TextView mText4;
    private TextView mText5;
    private TextView mText6;
    private TextView mText7;
    private TextView mText8;
    private TextView mText9;
    private TextView mText10;
    private TextView mText11;
    private TextView mText12;
    private TextView mText13;
    private TextView mText14;
    private TextView mText15;
    private TextView mText16;
    private TextView mText17;
    private TextView mText18;
    private TextView mText19;
    private TextView mText20;
    private TextView mText21;
    private TextView mText22;
    private TextView mText23;
    private TextView mText24;

    /**
     * Last decoded register values, each named by its address. Register N sits at byte offset (N -
     * 4100) * 2 in the reply, so 4103 is at offset 6 and 4126 at offset 52. All of them start at 0
     * and are all reassigned on each decode.
     */
    private int mIndex4103 = 0;
    private int mIndex4104 = 0;
    private int mIndex4105 = 0;
    private int mIndex4106 = 0;
    private int mIndex4107 = 0;
    private int mIndex4108 = 0;
    private int mIndex4109 = 0;
    private int mIndex4110 = 0;
    private int mIndex4111 = 0;
    private int mIndex4112 = 0;
    private int mIndex4113 = 0;
    private int mIndex4114 = 0;
    private int mIndex4115 = 0;
    private int mIndex4116 = 0;
    private int mIndex4117 = 0;
    private int mIndex4118 = 0;
    private int mIndex4119 = 0;
    private int mIndex4120 = 0;
    private int mIndex4121 = 0;
    private int mIndex4122 = 0;
    private int mIndex4123 = 0;
    private int mIndex4124 = 0;
    private int mIndex4125 = 0;
    private int mIndex4126 = 0;

    private String time = "";
    private Snackbar snackbar;
    /**
     * Decoder for the 27-register read: at two bytes per register the reply spans 54 bytes, and
     * the last slot read starts at offset 52.
     */
    private SolarTask.OnDataCallback decode4100_to_4126 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] buff) {
            // Registers 4100 to 4102 carry six one-byte time fields. Masking with 0xFF keeps bytes
            // above 127 from printing as negatives, and the year byte is padded to two digits
            // after a literal 20.
            String test1 = String.format(Locale.CHINA, "20%02d-%02d-%02d %02d:%02d:%02d", buff[0] & 0xFF, buff[1] & 0xFF, buff[2] & 0xFF, buff[3] & 0xFF, buff[4] & 0xFF, buff[5] & 0xFF);
            mTexttime.setText(test1);
            // Each later register is read from its own two-byte slot, so the offset grows by 2 per
            // address.
            mIndex4103 = SolarByteHelper.getIntFromByte2Big(buff, 6);
            mIndex4104 = SolarByteHelper.getIntFromByte2Big(buff, 8);
            mIndex4105 = SolarByteHelper.getIntFromByte2Big(buff, 10);
            mIndex4106 = SolarByteHelper.getIntFromByte2Big(buff, 12);
            mIndex4107 = SolarByteHelper.getIntFromByte2Big(buff, 14);
            mIndex4108 = SolarByteHelper.getIntFromByte2Big(buff, 16);
            mIndex4109 = SolarByteHelper.getIntFromByte2Big(buff, 18);
            mIndex4110 = SolarByteHelper.getIntFromByte2Big(buff, 20);
            mIndex4111 = SolarByteHelper.getIntFromByte2Big(buff, 22);
            mIndex4112 = SolarByteHelper.getIntFromByte2Big(buff, 24);
            mIndex4113 = SolarByteHelper.getIntFromByte2Big(buff, 26);
            mIndex4114 = SolarByteHelper.getIntFromByte2Big(buff, 28);
            mIndex4115 = SolarByteHelper.getIntFromByte2Big(buff, 30);
            mIndex4116 = SolarByteHelper.getIntFromByte2Big(buff, 32);
            mIndex4117 = SolarByteHelper.getIntFromByte2Big(buff, 34);
            mIndex4118 = SolarByteHelper.getIntFromByte2Big(buff, 36);
            mIndex4119 = SolarByteHelper.getIntFromByte2Big(buff, 38);
            mIndex4120 = SolarByteHelper.getIntFromByte2Big(buff, 40);
            mIndex4121 = SolarByteHelper.getIntFromByte2Big(buff, 42);
            mIndex4122 = SolarByteHelper.getIntFromByte2Big(buff, 44);
            mIndex4123 = SolarByteHelper.getIntFromByte2Big(buff, 46);
            mIndex4124 = SolarByteHelper.getIntFromByte2Big(buff, 48);
            mIndex4125 = SolarByteHelper.getIntFromByte2Big(buff, 50);
            mIndex4126 = SolarByteHelper.getIntFromByte2Big(buff, 52);
            displayText();
        }
    };
    /**
     * Called by SolarTask after a successful read; it hides a failure snackbar left from an
     * earlier attempt.
     */
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };
    /**
     * Called by SolarTask when the read fails; it shows the snackbar whose action retries the
     * read.
     */
    private Runnable failedCallback = new Runnable() {

        @Override
        public void run() {
            showReadFailed();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bee_italytest);
        mContext = this;
        // initView must come first, because setupView starts the read whose decoder writes into
        // the views it looks up.
        initView();
        setupView();
    }

    private void initView() {
        mTexttime = (TextView) findViewById(R.id.text_test_time);
        mText1 = (TextView) findViewById(R.id.text_value1);
        mText2 = (TextView) findViewById(R.id.text_value2);
        mText3 = (TextView) findViewById(R.id.text_value3);
        mText4 = (TextView) findViewById(R.id.text_value4);
        mText5 = (TextView) findViewById(R.id.text_value5);
        mText6 = (TextView) findViewById(R.id.text_value6);
        mText7 = (TextView) findViewById(R.id.text_value7);
        mText8 = (TextView) findViewById(R.id.text_value8);
        mText9 = (TextView) findViewById(R.id.text_value9);
        mText10 = (TextView) findViewById(R.id.text_value10);
        mText11 = (TextView) findViewById(R.id.text_value11);
        mText12 = (TextView) findViewById(R.id.text_value12);
        mText13 = (TextView) findViewById(R.id.text_value13);
        mText14 = (TextView) findViewById(R.id.text_value14);
        mText15 = (TextView) findViewById(R.id.text_value15);
        mText16 = (TextView) findViewById(R.id.text_value16);
        mText17 = (TextView) findViewById(R.id.text_step1);
        mText18 = (TextView) findViewById(R.id.text_step2);
        mText19 = (TextView) findViewById(R.id.text_step3);
        mText20 = (TextView) findViewById(R.id.text_step4);
        mText21 = (TextView) findViewById(R.id.text_step5);
        mText22 = (TextView) findViewById(R.id.text_step6);
        mText23 = (TextView) findViewById(R.id.text_step7);
        mText24 = (TextView) findViewById(R.id.text_step8);
    }

    /**
     * The refresh menu item calls this again. That repeats setupToolBar, builds a new snackbar in
     * place of the old one and starts a fresh read.
     */
    private void setupView() {
        setupToolBar();

        // Built after setupToolBar and anchored to the inherited mToolbar. It is shown only from
        // failedCallback, and its Retry action calls loadData again.
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
        loadData();
    }

    private void loadData() {
        // Queues a single read covering the 27 registers 4100 to 4126 and routes the reply to
        // decode4100_to_4126, with success and failure going to the two runnables.
        new SolarTask(mContext, successCallback, failedCallback).add(4, 4100, 27, decode4100_to_4126).execute();
    }

    /**
     * Registers come in groups of three per step: step k starts at 4103 + 3(k-1) with a scaled
     * value, then a plain integer, then a status code. So step 1 is 4103, 4104, 4105 and step 8 is
     * 4124, 4125, 4126.
     */
    private void displayText() {
        // A status of 0xAA shows the success text and 0x55 the failure text. Any other value,
        // including the initial 0, clears the field, and the same rule repeats for all eight
        // steps.
        if (mIndex4105 == 0xAA) {
            mText17.setText(R.string.self_state_success);
        } else if (mIndex4105 == 0x55) {
            mText17.setText(R.string.self_state_fail);
        } else {
            mText17.setText("");
        }

        if (mIndex4108 == 0xAA) {
            mText18.setText(R.string.self_state_success);
        } else if (mIndex4108 == 0x55) {
            mText18.setText(R.string.self_state_fail);
        } else {
            mText18.setText("");
        }

        if (mIndex4111 == 0xAA) {
            mText19.setText(R.string.self_state_success);
        } else if (mIndex4111 == 0x55) {
            mText19.setText(R.string.self_state_fail);
        } else {
            mText19.setText("");
        }

        if (mIndex4114 == 0xAA) {
            mText20.setText(R.string.self_state_success);
        } else if (mIndex4114 == 0x55) {
            mText20.setText(R.string.self_state_fail);
        } else {
            mText20.setText("");
        }

        if (mIndex4117 == 0xAA) {
            mText21.setText(R.string.self_state_success);
        } else if (mIndex4117 == 0x55) {
            mText21.setText(R.string.self_state_fail);
        } else {
            mText21.setText("");
        }

        if (mIndex4120 == 0xAA) {
            mText22.setText(R.string.self_state_success);
        } else if (mIndex4120 == 0x55) {
            mText22.setText(R.string.self_state_fail);
        } else {
            mText22.setText("");
        }

        if (mIndex4123 == 0xAA) {
            mText23.setText(R.string.self_state_success);
        } else if (mIndex4123 == 0x55) {
            mText23.setText(R.string.self_state_fail);
        } else {
            mText23.setText("");
        }

        if (mIndex4126 == 0xAA) {
            mText24.setText(R.string.self_state_success);
        } else if (mIndex4126 == 0x55) {
            mText24.setText(R.string.self_state_fail);
        } else {
            mText24.setText("");
        }

        // Steps 1 to 4 scale their first register by 0.1 with one decimal, so a raw 2305 shows as
        // 230.5, and show the second unscaled. A fixed locale keeps the output the same whatever
        // the device locale is.
        String test1 = String.format(Locale.CHINA, "%.1f", mIndex4103 * 0.1f) + "";
        String test2 = String.valueOf(mIndex4104) + "";
        String test3 = String.format(Locale.CHINA, "%.1f", mIndex4106 * 0.1f) + "";
        String test4 = String.valueOf(mIndex4107) + "";
        String test5 = String.format(Locale.CHINA, "%.1f", mIndex4109 * 0.1f) + "";
        String test6 = String.valueOf(mIndex4110) + "";
        String test7 = String.format(Locale.CHINA, "%.1f", mIndex4112 * 0.1f) + "";
        String test8 = String.valueOf(mIndex4113) + "";
        // Steps 5 to 8 scale by 0.001 with three decimals, so a raw 1234 shows as 1.234.
        String test9 = String.format(Locale.CHINA, "%.3f", mIndex4115 * 0.001) + "";
        String test10 = String.valueOf(mIndex4116) + "";
        String test11 = String.format(Locale.CHINA, "%.3f", mIndex4118 * 0.001) + "";
        String test12 = String.valueOf(mIndex4119) + "";
        String test13 = String.format(Locale.CHINA, "%.3f", mIndex4121 * 0.001f) + "";
        String test14 = String.valueOf(mIndex4122) + "";
        String test15 = String.format(Locale.CHINA, "%.3f", mIndex4124 * 0.001f) + "";
        String test16 = String.valueOf(mIndex4125) + "";

        mText1.setText(test1);
        mText2.setText(test2);
        mText3.setText(test3);
        mText4.setText(test4);
        mText5.setText(test5);
        mText6.setText(test6);
        mText7.setText(test7);
        mText8.setText(test8);
        mText9.setText(test9);
        mText10.setText(test10);
        mText11.setText(test11);
        mText12.setText(test12);
        mText13.setText(test13);
        mText14.setText(test14);
        mText15.setText(test15);
        mText16.setText(test16);
    }

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button closes the screen. The refresh item reruns setupView, which rereads all 27
        // registers.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            setupView();
        }
        return super.onOptionsItemSelected(item);
    }
}
