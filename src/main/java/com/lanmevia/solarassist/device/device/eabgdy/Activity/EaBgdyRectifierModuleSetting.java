/*
 * Shows and edits four rectifier module values: output voltage, output current, charging current
 * and power. A read sends one SolarTask request for 15 registers from address 0x0001 with function
 * 3. decode0001to0015 pulls four big-endian 16-bit values out of the reply and displayText renders
 * them, while a failed read shows a snackbar whose action retries. Tapping a row opens an edit
 * dialog through SolarRequest that first sends preCommand and then writes one register; a
 * successful write reloads all four values.
 */
package com.lanmevia.solarassist.device.device.eabgdy.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.Solar0x06;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EaBgdyRectifierModuleSetting extends EBaseActivity implements View.OnClickListener {

    /**
     * Register address for the enable write sent ahead of every setting; preCommand pairs it with
     * 0x55.
     */
    private static final int ADDRESS_DEVICE_Enable = 0x00;
    private Snackbar snackbar;
    /**
     * Raw register values from the last read, each in hundredths of its unit.
     */
    private int mIndex0001 = 0, mIndex0002 = 0, mIndex0003 = 0, mIndex0015 = 0;
    private Context mContext;
    private RelativeLayout mLayoutOutputVoltage, mLayoutOutputCurrent, mLayoutChargingCurrent, mLayoutPower;
    private TextView mTextVVoltage, mTextVOCurrent, mTextVCCurrent, mTextVPower;
    private Solar0x06 preCommand;

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            Log.d("snackbar=", "隐藏");
        }
    };
    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };
    /**
     * Each register is two bytes, so offsets 0, 2 and 4 are registers 0x0001 to 0x0003, and offset
     * 28 is the fifteenth register read, the last of the 30 bytes requested.
     */
    private SolarTask.OnDataCallback decode0001to0015 = (byte[] data) -> {
        mIndex0001 = SolarByteHelper.getIntFromByte2Big(data, 0);
        mIndex0002 = SolarByteHelper.getIntFromByte2Big(data, 2);
        mIndex0003 = SolarByteHelper.getIntFromByte2Big(data, 4);
        mIndex0015 = SolarByteHelper.getIntFromByte2Big(data, 28);
        displayText();
    };

    /**
     * After any successful write the whole block is read again, so the screen shows the values
     * read back from the device.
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
        setContentView(R.layout.activity_rectifier_module_setting);
        // mContext must be set before setupView, which reads the snackbar strings through it.
        mContext = this;
        initData();
        preCommand =new Solar0x06(ADDRESS_DEVICE_Enable,0x55);
        setupView();
        initView();
    }

    /**
     * 初始化控件
     */

    private void initView() {
        mLayoutOutputVoltage = (RelativeLayout)findViewById(R.id.layout_output_voltage);
        mLayoutOutputCurrent = (RelativeLayout)findViewById(R.id.layout_output_current);
        mLayoutChargingCurrent = (RelativeLayout)findViewById(R.id.layout_charging_current);
        mLayoutPower = (RelativeLayout)findViewById(R.id.layout_power);

        mTextVVoltage = (TextView)findViewById(R.id.textview_output_voltage);
        mTextVOCurrent = (TextView)findViewById(R.id.textview_output_current);
        mTextVCCurrent = (TextView)findViewById(R.id.textview_charging_current);
        mTextVPower = (TextView)findViewById(R.id.textview_power);

        mLayoutOutputVoltage.setOnClickListener(this);
        mLayoutOutputCurrent.setOnClickListener(this);
        mLayoutChargingCurrent.setOnClickListener(this);
        mLayoutPower.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void setupView() {
        setupToolBar();
        // 显示读取错误的提示
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(
                mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();
    }
    /**
     * 读取失败
     */
    private void showReadFailed() {
        snackbar.show();
        Log.d("snackbar=", "显示");
    }
    /**
     * 显示文字
     */
    private void displayText() {
        // Scales hundredths to two decimals, e.g. a raw 2450 becomes "24.50V".
        String mstr1 = String.format("%.2f",mIndex0001*0.01f)+"V";
        String mstr2 = String.format("%.2f",mIndex0002*0.01f)+"A";
        String mstr3 = String.format("%.2f",mIndex0003*0.01f)+"A";
        String mstr4 = String.format("%.2f",mIndex0015*0.01f)+"W";
        mTextVVoltage.setText(mstr1);
        mTextVOCurrent.setText(mstr2);
        mTextVCCurrent.setText(mstr3);
        mTextVPower.setText(mstr4);
        }
    /**
     * 读取数据
     */
        private void loadData() {
        SolarTask solarTask = new SolarTask(mContext, successCallback, failedCallback);
        // Function 3 reads 15 registers from 0x0001 in one request; the data callback fills the
        // fields, and successCallback hides any earlier failure message.
        solarTask.add(3, 0x0001, 15, decode0001to0015).execute();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id== R.id.layout_output_voltage){
            SetOutputVoltage();
        }
        if (id== R.id.layout_output_current){
            SetOutputCurrent();
        }
        if (id== R.id.layout_charging_current){
            SetChargingCurrent();
        }
        if (id== R.id.layout_power){
            SetPower();
        }
    }
    /**
     * The four setters differ only in the register number passed (1, 2, 3 or 13) and the dialog
     * title.
     */
    private void SetOutputVoltage(){
        SolarRequest request = new SolarRequest(mContext,setSuccessCallback);
        request.addPreCommand(preCommand).sendmultipleDataWithEditDialog(1,
                mContext.getResources().getString(R.string.activity_gf_set_the_output_voltage),100,100);
    }
    private void SetOutputCurrent(){
        SolarRequest request = new SolarRequest(mContext,setSuccessCallback);
        request.addPreCommand(preCommand).sendmultipleDataWithEditDialog(2,
                mContext.getResources().getString(R.string.activity_gf_set_the_output_current),100,100);
    }
    private void SetChargingCurrent(){
        SolarRequest request = new SolarRequest(mContext,setSuccessCallback);
        request.addPreCommand(preCommand).sendmultipleDataWithEditDialog(3,
                mContext.getResources().getString(R.string.activity_gf_set_the_charging_current),100,100);
    }
    private void SetPower(){
        SolarRequest request = new SolarRequest(mContext,setSuccessCallback);
        request.addPreCommand(preCommand).sendmultipleDataWithEditDialog(13,
                mContext.getResources().getString(R.string.activity_gf_set_the_power),100,100);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

        } else if (id == R.id.item_refresh) {

            // Refresh rebuilds the snackbar and reads again through setupView, not just loadData.
            setupView();
        }

        return super.onOptionsItemSelected(item);
    }
    private void initData() {
    }
    }
