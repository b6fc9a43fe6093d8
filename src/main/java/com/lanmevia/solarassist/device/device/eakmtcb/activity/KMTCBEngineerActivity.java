/*
 * Shows the engineer menu with four buttons, each opening its own screen through a plain Intent,
 * and uses the activity itself as the click listener. setupView must run after setContentView so
 * that the toolbar and buttons already exist.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * kmt-cb 工程界面：四个入口分别打开 KMTCBEGBt1Activity 到 KMTCBEGBt4Activity，
 * 这些界面都不读 intent，所以不带 extra。
 */
public class KMTCBEngineerActivity extends EBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer);
        setupView();
    }

    private void setupView() {
        setupToolBar();

        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the call then continues to the base handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids without a branch do nothing.
        if (v.getId() == R.id.bt1) { // 参数设置
            startActivity(new Intent(this, KMTCBEGBt1Activity.class));
        } else if (v.getId() == R.id.bt2) { // Boost 设置
            startActivity(new Intent(this, KMTCBEGBt2Activity.class));
        } else if (v.getId() == R.id.bt3) { // 命令
            startActivity(new Intent(this, KMTCBEGBt3Activity.class));
        } else if (v.getId() == R.id.bt4) { // 校准
            startActivity(new Intent(this, KMTCBEGBt4Activity.class));
        }
    }
}
