/*
 * Reads a block of 33 two-byte device values through SolarTask and shows them as one status line
 * plus 32 formatted readings. loadData queues a single request whose decoder fills the mIndex
 * fields and then calls displayText, so the fields are written and read only along that path. A
 * failed read shows a snackbar whose action retries loadData. A successful read dismisses it. The
 * refresh menu item reruns setupView, which sets up the toolbar, builds a new snackbar and starts
 * a new read.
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

/**
 * Screen that displays one decoded register block; all state lives in the fields below and is
 * refreshed only when a read succeeds.
 */
public class BeeItalyRegActivity extends EBaseActivity {
    private Context mContext;
    private TextView mTexttest;
    /**
     * mTextN shows the value from mIndex(4000+N), so mText1 pairs with mIndex4001 and mText32 with
     * mIndex4032.
     */
    private TextView mText1,mText2,mText3,mText4,mText5,mText6,mText7,mText8,mText9,mText10,mText11,mText12,mText13,mText14,mText15,mText16,mText17,mText18,mText19,mText20,mText21,mText22,mText23,mText24,mText25,mText26,mText27,mText28,mText29,mText30,mText31,mText32;
    /**
     * Decoded values; each keeps 0 until the first successful read, and later reads overwrite them
     * all together. mIndex4000 only selects the status text, while 4001 to 4032 feed the 32 value
     * views.
     */
    private int mIndex4000 = 0;
    private int mIndex4001 = 0;
    private int mIndex4002 = 0;
    private int mIndex4003 = 0;
    private int mIndex4004 = 0;
    private int mIndex4005 = 0;
    private int mIndex4006 = 0;
    private int mIndex4007 = 0;
    private int mIndex4008 = 0;
    private int mIndex4009 = 0;
    private int mIndex4010 = 0;
    private int mIndex4011 = 0;
    private int mIndex4012 = 0;
    private int mIndex4013 = 0;
    private int mIndex4014 = 0;
    private int mIndex4015 = 0;
    private int mIndex4016 = 0;
    private int mIndex4017 = 0;
    private int mIndex4018 = 0;
    private int mIndex4019 = 0;
    private int mIndex4020 = 0;
    private int mIndex4021 = 0;
    private int mIndex4022 = 0;
    private int mIndex4023 = 0;
    private int mIndex4024 = 0;
    private int mIndex4025 = 0;
    private int mIndex4026 = 0;
    private int mIndex4027 = 0;
    private int mIndex4028 = 0;
    private int mIndex4029 = 0;
    private int mIndex4030 = 0;
    private int mIndex4031 = 0;
    private int mIndex4032 = 0;
    /**
     * Built in setupView before the first read, so the failure callback always has an instance to
     * show.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initView, because findViewById only resolves views from
        // the inflated content.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bee_italyreg);
        // Set before setupView, which reads resources through mContext.
        mContext = this;
        initView();
        setupView();
    }

    private void initView() {
        mText1 = (TextView)findViewById(R.id.text_value1);
        mText2 = (TextView)findViewById(R.id.text_value2);
        mText3 = (TextView)findViewById(R.id.text_value3);
        mText4 = (TextView)findViewById(R.id.text_value4);
        mText5 = (TextView)findViewById(R.id.text_value5);
        mText6 = (TextView)findViewById(R.id.text_value6);
        mText7 = (TextView)findViewById(R.id.text_value7);
        mText8 = (TextView)findViewById(R.id.text_value8);
        mText9 = (TextView)findViewById(R.id.text_value9);
        mText10 = (TextView)findViewById(R.id.text_value10);
        mText11 = (TextView)findViewById(R.id.text_value11);
        mText12 = (TextView)findViewById(R.id.text_value12);
        mText13 = (TextView)findViewById(R.id.text_value13);
        mText14 = (TextView)findViewById(R.id.text_value14);
        mText15 = (TextView)findViewById(R.id.text_value15);
        mText16 = (TextView)findViewById(R.id.text_value16);
        mText17 = (TextView)findViewById(R.id.text_value17);
        mText18 = (TextView)findViewById(R.id.text_value18);
        mText19 = (TextView)findViewById(R.id.text_value19);
        mText20 = (TextView)findViewById(R.id.text_value20);
        mText21 = (TextView)findViewById(R.id.text_value21);
        mText22 = (TextView)findViewById(R.id.text_value22);
        mText23 = (TextView)findViewById(R.id.text_value23);
        mText24 = (TextView)findViewById(R.id.text_value24);
        mText25 = (TextView)findViewById(R.id.text_value25);
        mText26 = (TextView)findViewById(R.id.text_value26);
        mText27 = (TextView)findViewById(R.id.text_value27);
        mText28 = (TextView)findViewById(R.id.text_value28);
        mText29 = (TextView)findViewById(R.id.text_value29);
        mText30 = (TextView)findViewById(R.id.text_value30);
        mText31 = (TextView)findViewById(R.id.text_value31);
        mText32 = (TextView)findViewById(R.id.text_value32);
        mTexttest = (TextView)findViewById(R.id.text_test);
    }

    private void setupView() {
        setupToolBar();
        // setupToolBar runs first because the snackbar is anchored to mToolbar. Each call builds a
        // fresh snackbar and replaces the previous reference.
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed)
                , Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry calls only loadData, so the toolbar and this snackbar are reused
                        // rather than rebuilt.
                        loadData();
                    }
                });
        loadData();
    }

    /**
     * Starts a new SolarTask for every load, with the success and failure runnables and the
     * decoder for the single block added below.
     */
    private void loadData() {
        // The block starts at 4000 and spans 33 values, matching the 33 fields decoded in
        // decode4000_to_4032.
        new SolarTask(mContext, successCallback, failedCallback)
                .add(4,4000,33,decode4000_to_4032)
                .execute();
    }


    //读取数据失败 显示一个snack 可以重试
    private void showReadFailed() {
        // Shows the same retry snackbar for every failed read.
        snackbar.show();
    }

    /**
     * Splits the reply into two-byte values where field mIndex(4000+k) comes from byte offset 2k.
     * For example, mIndex4017 reads offset 34 and mIndex4032 reads offset 64, so the reply must
     * hold at least 66 bytes.
     */
    private SolarTask.OnDataCallback decode4000_to_4032 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mIndex4000 = SolarByteHelper.getIntFromByte2Big(data,0);
            mIndex4001 = SolarByteHelper.getIntFromByte2Big(data,2);
            mIndex4002 = SolarByteHelper.getIntFromByte2Big(data,4);
            mIndex4003 = SolarByteHelper.getIntFromByte2Big(data,6);
            mIndex4004 = SolarByteHelper.getIntFromByte2Big(data,8);
            mIndex4005 = SolarByteHelper.getIntFromByte2Big(data,10);
            mIndex4006 = SolarByteHelper.getIntFromByte2Big(data,12);
            mIndex4007 = SolarByteHelper.getIntFromByte2Big(data,14);
            mIndex4008 = SolarByteHelper.getIntFromByte2Big(data,16);
            mIndex4009 = SolarByteHelper.getIntFromByte2Big(data,18);
            mIndex4010 = SolarByteHelper.getIntFromByte2Big(data,20);
            mIndex4011 = SolarByteHelper.getIntFromByte2Big(data,22);
            mIndex4012 = SolarByteHelper.getIntFromByte2Big(data,24);
            mIndex4013 = SolarByteHelper.getIntFromByte2Big(data,26);
            mIndex4014 = SolarByteHelper.getIntFromByte2Big(data,28);
            mIndex4015 = SolarByteHelper.getIntFromByte2Big(data,30);
            mIndex4016 = SolarByteHelper.getIntFromByte2Big(data,32);
            mIndex4017 = SolarByteHelper.getIntFromByte2Big(data,34);
            mIndex4018 = SolarByteHelper.getIntFromByte2Big(data,36);
            mIndex4019 = SolarByteHelper.getIntFromByte2Big(data,38);
            mIndex4020 = SolarByteHelper.getIntFromByte2Big(data,40);
            mIndex4021 = SolarByteHelper.getIntFromByte2Big(data,42);
            mIndex4022 = SolarByteHelper.getIntFromByte2Big(data,44);
            mIndex4023 = SolarByteHelper.getIntFromByte2Big(data,46);
            mIndex4024 = SolarByteHelper.getIntFromByte2Big(data,48);
            mIndex4025 = SolarByteHelper.getIntFromByte2Big(data,50);
            mIndex4026 = SolarByteHelper.getIntFromByte2Big(data,52);
            mIndex4027 = SolarByteHelper.getIntFromByte2Big(data,54);
            mIndex4028 = SolarByteHelper.getIntFromByte2Big(data,56);
            mIndex4029 = SolarByteHelper.getIntFromByte2Big(data,58);
            mIndex4030 = SolarByteHelper.getIntFromByte2Big(data,60);
            mIndex4031 = SolarByteHelper.getIntFromByte2Big(data,62);
            mIndex4032 = SolarByteHelper.getIntFromByte2Big(data,64);

            // Runs only after all 33 fields are assigned, so the screen never mixes old and new
            // values from one read.
            displayText();
        }
    };

    //成功回调
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            // Clears a failure snackbar left by an earlier attempt once a read, such as a retry,
            // succeeds.
            if (null != snackbar){
                snackbar.dismiss();
            }
        }
    };

    //失败回调
    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            // Delegates to showReadFailed so that every failure path shows the retry snackbar.
            showReadFailed();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.refresh,menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home button closes the screen.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            // Refresh reruns setupView rather than loadData, so the toolbar setup and snackbar
            // creation are repeated before the new read.
            setupView();
        }
        // Returns the superclass result for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    private void displayText() {
        // mIndex4000 maps to status text: 0xAA shows success, 0x55 shows failure, and any other
        // value clears the line.
        if (mIndex4000 == 0xAA){
            mTexttest.setText(R.string.self_state_success);
        } else if (mIndex4000 == 0x55){
            mTexttest.setText(R.string.self_state_fail);
        } else {
            mTexttest.setText("");
        }
        // Odd values from 4001 to 4015 are tenths of a volt with one decimal place. For example, a
        // raw value of 2305 gives 0.1f*2305, which becomes "230.5V". Locale.CHINA fixes the
        // decimal separator as a dot whatever the device locale is.
        String str1 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4001)+"V";
        // Even values are shown as raw integers with an "ms" suffix, so a raw value of 200 shows
        // as "200ms".
        String str2 = String.valueOf(mIndex4002)+"ms";
        String str3 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4003)+"V";
        String str4 = String.valueOf(mIndex4004)+"ms";
        String str5 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4005)+"V";
        String str6 = String.valueOf(mIndex4006)+"ms";
        String str7 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4007)+"V";
        String str8 = String.valueOf(mIndex4008)+"ms";
        String str9 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4009)+"V";
        String str10 = String.valueOf(mIndex4010)+"ms";
        String str11 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4011)+"V";
        String str12 = String.valueOf(mIndex4012)+"ms";
        String str13 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4013)+"V";
        String str14 = String.valueOf(mIndex4014)+"ms";
        String str15 = String.format(Locale.CHINA,"%.1f",0.1f*mIndex4015)+"V";
        String str16 = String.valueOf(mIndex4016)+"ms";
        // Odd values from 4017 to 4031 are thousandths, shown with three decimals and the suffix
        // "HZ". For example, a raw value of 50000 gives "50.000HZ". Here and in 4019 the factor is
        // the double 0.001, while 4021 onward use the float 0.001f.
        String str17 = String.format(Locale.CHINA,"%.3f",0.001*mIndex4017)+"HZ";
        String str18 = String.valueOf(mIndex4018)+"ms";
        String str19 = String.format(Locale.CHINA,"%.3f",0.001*mIndex4019)+"HZ";
        String str20 = String.valueOf(mIndex4020)+"ms";
        String str21 = String.format(Locale.CHINA,"%.3f",0.001f*mIndex4021)+"HZ";
        String str22 = String.valueOf(mIndex4022)+"ms";
        String str23 = String.format(Locale.CHINA,"%.3f",0.001f*mIndex4023)+"HZ";
        String str24 = String.valueOf(mIndex4024)+"ms";
        String str25 = String.format(Locale.CHINA,"%.3f",0.001f*mIndex4025)+"HZ";
        String str26 = String.valueOf(mIndex4026)+"ms";
        String str27 = String.format(Locale.CHINA,"%.3f",0.001f*mIndex4027)+"HZ";
        String str28 = String.valueOf(mIndex4028)+"ms";
        String str29 = String.format(Locale.CHINA,"%.3f",0.001f*mIndex4029)+"HZ";
        String str30 = String.valueOf(mIndex4030)+"ms";
        String str31 = String.format(Locale.CHINA,"%.3f",0.001f*mIndex4031)+"HZ";
        String str32 = String.valueOf(mIndex4032)+"ms";
        // Each strN goes to mTextN, keeping the view order the same as the field order.
        mText1.setText(str1);
        mText2.setText(str2);
        mText3.setText(str3);
        mText4.setText(str4);
        mText5.setText(str5);
        mText6.setText(str6);
        mText7.setText(str7);
        mText8.setText(str8);
        mText9.setText(str9);
        mText10.setText(str10);
        mText11.setText(str11);
        mText12.setText(str12);
        mText13.setText(str13);
        mText14.setText(str14);
        mText15.setText(str15);
        mText16.setText(str16);
        mText17.setText(str17);
        mText18.setText(str18);
        mText19.setText(str19);
        mText20.setText(str20);
        mText21.setText(str21);
        mText22.setText(str22);
        mText23.setText(str23);
        mText24.setText(str24);
        mText25.setText(str25);
        mText26.setText(str26);
        mText27.setText(str27);
        mText28.setText(str28);
        mText29.setText(str29);
        mText30.setText(str30);
        mText31.setText(str31);
        mText32.setText(str32);
    }
}
