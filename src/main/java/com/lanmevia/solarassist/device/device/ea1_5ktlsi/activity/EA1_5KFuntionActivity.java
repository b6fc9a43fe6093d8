/*
 * Reads fourteen input registers (function code 4, registers 14–27, 28 bytes) and shows nine of
 * them as text rows beside labels from a string array. setupView must run first: it fills the rows
 * with blanks, attaches the adapter, fetches the signal map that supplies units, and builds the
 * failure snackbar. Each reply rebuilds the rows in label order, splitting register 25 into a PV
 * connection text from its high byte and a PV state text from its low byte. A failed read shows a
 * retry snackbar, the success callback dismisses it, and the refresh menu item reads again.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能码 4，寄存器 14~27 的读取与显示
 */

public class EA1_5KFuntionActivity extends EBaseActivity {
    private RealTimeDataAdapter mAdapter;
    private List<String> mValueList;
    private Map<Integer, SolarSignalAnalog> fSignal04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_function);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar();
        ListView listView = (ListView) findViewById(R.id.function_04);

        String[] strMap = getResources().getStringArray(R.array
                .ea1_5ktlsi_engineer_funtion04);
        // One blank value per label, so every label shows before the first reply arrives.
        mValueList = new ArrayList<>(strMap.length);
        for (int i = 0; i < strMap.length; i++) {
            mValueList.add("");
        }
        mAdapter = new RealTimeDataAdapter(this, mValueList,
                strMap);
        if (listView != null) {
            listView.setAdapter(mAdapter);
        }
        // Keyed by register number. decode14_27 needs entries for 14, 15, 20–23 and 27, or the
        // unit lookup throws.
        fSignal04 = DeviceManager.getInstance().getDevice().fSignal04;
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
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

    private void setupData() {

        // Start register 14 with count 14 covers 14–27, so register r sits at byte offset (r - 14)
        // * 2.
        new SolarTask(this, successCallback, readFailedCallback)
                .add(4, 14, 14, decode14_27).execute();
    }

    private SolarTask.OnDataCallback decode14_27 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Rows are rebuilt by position, so the order of these adds must follow the label
            // array.
            mValueList.clear();
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 0) + " " + fSignal04.get(14).unit);

            // Register 15 at offset 2 is scaled by 0.01: a raw 1234 becomes 12.34, printed with
            // two decimals.
            double badc = SolarByteHelper.getShortFromByte2Big(data, 2) * 0.01;
            // Locale.CHINA fixes the decimal separator as a point, whatever the device locale.
            String badcValue = String.format(Locale.CHINA, "%.2f", badc);
            mValueList.add(badcValue + " " + fSignal04.get(15).unit);

            // Registers 16–19 and 24 are skipped. Register 20 starts at offset (20 - 14) * 2 = 12.
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 12) + " " + fSignal04.get(20).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 14) + " " + fSignal04.get(21).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 16) + " " + fSignal04.get(22).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 18) + " " + fSignal04.get(23).unit);

            // Register 25 at offset 22 packs two fields, decoded separately below.
            int badc25 = SolarByteHelper.getIntFromByte2Big(data, 22);
            mValueList.add(decode25High(badc25));
            mValueList.add(decode25Low(badc25));

            // Register 27 is the last of the range, at offset 26.
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 26) + " "
                    + fSignal04.get(27).unit);

            mAdapter.notifyDataSetChanged();
        }
    };

    private Snackbar snackbar;

    private void showReadFailed() {
        snackbar.show();
    }

    //	寄存器25 高字节，PV连接状态
    private String decode25High(int badc) {
        // High byte: 0x0302, for example, gives 3, the PV1/PV2 parallel text. Values above 4 are
        // shown as the bare number.
        int state = (badc >> 8);
        String result;
        switch (state) {
            case 0:
                result = "NULL";
                break;
            case 1:
                result = getString(R.string.pv1_connect);
                break;
            case 2:
                result = getString(R.string.pv2_connect);
                break;
            case 3:
                result = getString(R.string.pv1_pv2_parallel_connect);
                break;
            case 4:
                result = getString(R.string.pv1_pv2_independent_connect);
                break;
            default:
                result = "" + state;
                break;
        }
        return result;
    }

    //	寄存器25 低字节，PV状态
    private String decode25Low(int badc) {
        int state = badc;
        // Values of 256 or more keep only the low byte, so 0x0302 gives 2; smaller values are used
        // as they are.
        if (state >= 256) {
            state = state & 0xff;
        }

        String[] stateList = getResources().getStringArray(R.array
                .ea1_5ktlsi_engineer_pv_statue);
        // States past the end of the string array show the unknown-state text followed by the
        // number.
        if (state >= stateList.length) {
            return getString(R.string.unknown_state) + state;
        }
        return stateList[state];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }
}
