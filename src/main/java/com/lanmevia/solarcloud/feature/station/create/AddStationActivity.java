/*
 * Lets the user choose between a solar and a UPS station. It records the choice in the static
 * SolarUrl.NETWORK_STATION, with 0 for solar and 1 for UPS. It then replaces itself with
 * CreateStationActivity, which reads that flag to pick the template type, the visible buttons and
 * the station type it passes on.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseActivity;
import com.lanmevia.solarcloud.network.SolarUrl;
import com.lanmevia.solarcloud.util.LanguageUtil;

public class AddStationActivity extends BaseActivity {

    private Context mContext;
    private TextView mSoalr, mUps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        initView();
    }

    private void initView() {
        initToolBar();
        initTextView();
    }

    private void initTextView() {
        mSoalr = (TextView) findViewById(R.id.new_solar_station);
        mUps = (TextView) findViewById(R.id.new_ups_station);
        mSoalr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is kept in a global field rather than an intent extra, so it must be
                // set before createStation starts the screen that reads it.
                SolarUrl.NETWORK_STATION = 0;
                createStation();
            }
        });
        mUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SolarUrl.NETWORK_STATION = 1;
                createStation();
            }
        });
    }

    private void createStation() {
        Intent intent;
        String language = LanguageUtil.getApplicationLanguage();
        if ("zh_CN".equals(language) || language.contains("zh")) {
            intent = new Intent(this, CreateStationActivity.class);
        } else {
            intent = new Intent(this, CreateStationActivity.class);
        }
        // Calling finish() right after startActivity removes this chooser from the back stack, so
        // Back from the creation screen does not come here again.
        intent.putExtra("start_for_result", false);
        startActivity(intent);
        finish();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_station;
    }
}
