/*
 * Shows the manufacturer and control settings of an EA20/50K device in a list, with a spinner that
 * scrolls the list to a chosen section. setupData picks the spinner labels by device type, binds
 * an adapter to a shared 0x60-byte buffer and starts a SolarTask read. The decode callbacks fill
 * that buffer, set the rated power and warn about old software. A failed read shows a snackbar
 * whose retry runs setupData again, while a successful write or the refresh menu item calls
 * loadData to re-read.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KOtherSetAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA20_50KOtherSetActivity extends EBaseActivity implements View.OnClickListener {

    private ListView mListView;
    private EA20_50KOtherSetAdapter mAdapter;
    private Spinner mSpinner;
    private Context mContext;
    private Snackbar snackbar;

    // 厂商及控制设置数据保存
    private byte[] mData6023_to_6052 = new byte[0x60];//厂商及控制设置 0x6023--0x6052


    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            // This is the success callback of every SolarTask here, so it hides a failure snackbar
            // left over from an earlier read.
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };
    // 设置成功后的回调，重新加载显示的数据
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    //读取失败的回调
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    //软件版本回调
    private SolarTask.OnDataCallback decode_32796_to_32797 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The registers from 0x801C are read as one big-endian value at offset 0, and a value
            // of 22 or lower shows the version warning toast.
            int version = SolarByteHelper.getIntFromByte2Big(data, 0);
            if(version <= 22) {
                Toast.makeText(mContext,mContext.getResources().getString(R.string.activity_version_check), Toast.LENGTH_LONG).show();
            }
        }
    };

    //厂商及控制设置回调
    private SolarTask.OnDataCallback decode6023_to_6052 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Exactly 0x60 bytes are copied, so data must hold at least that many; the rows are
            // then redrawn from the updated buffer.
            System.arraycopy(data,0,mData6023_to_6052,0,mData6023_to_6052.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    //设备信息回调
    private SolarTask.OnDataCallback decode315_to_317 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // 35 is the fallback when the text is not a number or is not in the allowed set.
            int power = 35;
            try {
                // The first 6 bytes (the three registers from 0x013b) are decoded as UTF-16 into
                // three characters. For example, "040" parses to 40 and is kept, while "025"
                // parses to 25, is not allowed and becomes 35.
                power = Integer.parseInt(new String(data,0, 6, "utf-16"));
                if (power == 10 || power == 15 || power == 20
                        || power == 30 || power == 33 || power == 35 || power == 40){

                } else {
                    power = 35;
                }
            } catch (Exception e) {
                // A parse failure leaves power at 35, and setRatedPower below still runs.
                e.printStackTrace();
            }

            mAdapter.setRatedPower(power);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_other_set);

        // setupView must run first, because setupData uses mContext, mSpinner and mListView, which
        // are assigned there.
        setupView();
        setupData();
    }

    private void setupView(){
        mContext = this;

        setupToolBar();

        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        // The retry action calls setupData, which rebuilds both adapters and repeats the full
        // device-type read rather than just loadData.
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
    }

    private void setupData(){
        String deviceType = DeviceManager.getInstance().getDeviceType();
        ArrayAdapter adapter;
        // Any device type other than "ea20_40ktlsi" gets the 50K labels.
        if (deviceType.equals("ea20_40ktlsi")) {
            adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.ea20_40ktlsi_other_set));
        } else {
            adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.ea50ktlsi_other_set));
        }
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner.getSelectedView()).setTextColor(ContextCompat.getColor(mContext,R.color.black));//设置颜色
                mListView.smoothScrollToPositionFromTop(position,0,100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setSuccessCallback triggers a re-read after the adapter reports a successful write.
        mAdapter = new EA20_50KOtherSetAdapter(mContext,setSuccessCallback,mData6023_to_6052);
        mListView.setAdapter(mAdapter);

        //读设备信息(根据设备种类)
        if (deviceType.equals("ea20_40ktlsi")) {
            // For ea20_40ktlsi one task reads three blocks: the version registers (first argument
            // 4), the settings block and three rated-power registers. Other types read only the
            // settings block.
            new SolarTask(mContext,successCallback,readFailedCallback)
                    .add(4,0x801C,0x02,decode_32796_to_32797)
                    .add(3,0x6023,0x30,decode6023_to_6052)
                    .add(3,0x013b,0x03,decode315_to_317)
                    .execute();
        } else {
            new SolarTask(mContext,successCallback,readFailedCallback)
                    .add(3,0x6023,0x30,decode6023_to_6052)
                    .execute();
        }

    }

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both branches still fall through to the superclass call.
        if ( id == android.R.id.home){
            finish();
        } else if (id == R.id.item_refresh) {
            loadData();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    private void loadData() {
            // This re-reads the settings block and the rated-power registers whatever the device
            // type.
            new SolarTask(mContext,successCallback,readFailedCallback)
                    .add(3,0x6023,0x30,decode6023_to_6052)
                    .add(3,0x013b,0x03,decode315_to_317)
                    .execute();
    }
}
