/*
 * Menu screen for the small-engineering settings, where each of five buttons opens a detail
 * activity. Buttons 2 to 4 all open EA20_40KEGBt2_3_4Activity and differ only in the "index" extra
 * (2, 3 or 4). That activity reads the extra to choose its registers, buffer size and list layout.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 小工程界面
 */
public class EA20_40KEngineerActivity extends EBaseActivity implements View.OnClickListener {

    // 工频定标采样设置
    private static final int CALIBRATION_SAMPLE_SETTING = 2;
    // 出错数据设置
    private static final int FAILURE_DATA_SETTING = 3;
    // 电网过欠压设置
    private static final int LOW_VOLTAGE_ACROSS_SETTING = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_engineer);
        setupView();
    }

    private void setupView() {
        setupToolBar();

        // All five buttons share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        findViewById(R.id.bt5).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) { // 初始化参数设置
            startActivity(new Intent(this, EA20_40KEGBt1Activity.class));

        } else if (v.getId() == R.id.bt2) { // 工频定标采样设置
            Intent intent = new Intent(this, EA20_40KEGBt2_3_4Activity.class);
            intent.putExtra("index", CALIBRATION_SAMPLE_SETTING);
            startActivity(intent);

        } else if (v.getId() == R.id.bt3) { // 出错数据设置
            Intent intent = new Intent(this, EA20_40KEGBt2_3_4Activity.class);
            intent.putExtra("index", FAILURE_DATA_SETTING);
            startActivity(intent);

        } else if (v.getId() == R.id.bt4) { // 电网过欠压设置
            // The target activity never tests for 4 directly. The value falls into its else
            // branch, the 60-byte read starting at register 283.
            Intent intent = new Intent(this, EA20_40KEGBt2_3_4Activity.class);
            intent.putExtra("index", LOW_VOLTAGE_ACROSS_SETTING);
            startActivity(intent);

        } else if (v.getId() == R.id.bt5) { // 恢复出厂设置
            startActivity(new Intent(this, EA20_40KEGBt5Activity.class));

        }
    }
}
