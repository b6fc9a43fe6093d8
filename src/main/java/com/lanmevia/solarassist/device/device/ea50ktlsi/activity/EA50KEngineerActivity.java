/*
 * Navigation menu for the engineer settings: each of the five buttons opens another activity. The
 * three middle buttons all open EA50KEGBt2_3_4Activity and differ only by the integer extra stored
 * under the key "index". Nothing is read from or written to the device here, and the toolbar home
 * item closes the screen.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA50KEngineerActivity extends EBaseActivity implements View.OnClickListener {
    /**
     * These values are sent as the "index" extra, so the receiving activity must read the same key
     * and recognise 2, 3 and 4.
     */
    private static final int CALIBRATION_SAMPLE_SETTING = 2;
    private static final int FAILURE_DATA_SETTING = 3;
    private static final int LOW_VOLTAGE_ACROSS_SETTING = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_engineer);

        setupView();
    }

    private void setupView() {
        setupToolBar();
        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        findViewById(R.id.bt5).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, because this screen inflates no refresh menu.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // bt1 and bt5 open their own screens with no extras.
            Intent intent = new Intent(this, EA50KEGBt1Activity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.bt2) {
            Intent intent = new Intent(this, EA50KEGBt2_3_4Activity.class);
            intent.putExtra("index", CALIBRATION_SAMPLE_SETTING);
            startActivity(intent);
        } else if (v.getId() == R.id.bt3) {
            Intent intent = new Intent(this, EA50KEGBt2_3_4Activity.class);
            intent.putExtra("index", FAILURE_DATA_SETTING);
            startActivity(intent);
        } else if (v.getId() == R.id.bt4) {
            Intent intent = new Intent(this, EA50KEGBt2_3_4Activity.class);
            intent.putExtra("index", LOW_VOLTAGE_ACROSS_SETTING);
            startActivity(intent);
        } else if (v.getId() == R.id.bt5) {
            Intent intent = new Intent(this, EA50KEGBt5Activity.class);
            startActivity(intent);
        }
    }
}
