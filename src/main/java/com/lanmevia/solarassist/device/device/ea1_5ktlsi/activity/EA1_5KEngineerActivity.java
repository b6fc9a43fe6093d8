/*
 * Engineer menu: each of five rows opens a settings screen. The calibration and malfunction rows
 * open the same EA1_5KEGBt2_3Activity and differ only in the int extra "index" (2 or 3), so that
 * screen has to read this key to pick its content.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA1_5KEngineerActivity extends EBaseActivity implements View.OnClickListener {
    /**
     * 进入 EA1_5KEGBt2_3Activity 时传递的类型，辨明显示哪种设置
     */
    private static final int CALIBRATION_SAMPLE_SETTING = 2;
    /**
     * Kept distinct from CALIBRATION_SAMPLE_SETTING so the shared screen can tell the two entry
     * points apart.
     */
    private static final int FAILURE_DATA_SETTING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer);
        setupView();
    }

    private void setupView() {
        setupToolBar();

        findViewById(R.id.funtion_four).setOnClickListener(this);
        findViewById(R.id.parameter_control).setOnClickListener(this);
        findViewById(R.id.calibration).setOnClickListener(this);
        findViewById(R.id.malfunction).setOnClickListener(this);
        findViewById(R.id.initialization).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home just closes this screen; every item is still passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.funtion_four) {
            startActivity(new Intent(this, EA1_5KFuntionActivity.class));
        } else if (id == R.id.parameter_control) {
            // The function-code-4 readout and the parameter control screens need no extras.
            startActivity(new Intent(this, EA1_5KEGBt1Activity.class));
        } else if (id == R.id.calibration) {
            //进入校准采样设置
            Intent intent = new Intent(this, EA1_5KEGBt2_3Activity.class);
            intent.putExtra("index", CALIBRATION_SAMPLE_SETTING);
            startActivity(intent);
        } else if (id == R.id.malfunction) {
            //进入故障录波数据设置
            Intent intentM = new Intent(this, EA1_5KEGBt2_3Activity.class);
            intentM.putExtra("index", FAILURE_DATA_SETTING);
            startActivity(intentM);
        } else if (id == R.id.initialization) {
            //初始化程序
            startActivity(new Intent(this, EA1_5KEGBt5Activity.class));
        }
    }
}
