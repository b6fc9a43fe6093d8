/*
 * Reads six values starting at address 0x54 into a 12-byte buffer and lists them through
 * EAKMTCBRS485Adapter, which is given that same buffer when it is built. setupData runs on create,
 * from the refresh menu, from the retry Snackbar and whenever the adapter runs setSuccessCallback.
 * Each reply is copied into the buffer, after which the adapter decodes it and the list is
 * redrawn.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.eakmtcb.adapter.EAKMTCBRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class KMTCBRS485Activity extends EBaseActivity {

    private EAKMTCBRS485Adapter mAdapter;

    private Context mContext;

    //存84-89地址的协议返回数据.
    private byte[] mData84_to_89 = new byte[12];

    //读取失败时的回调.
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode84_to_89 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies into the existing array instead of replacing it, so the object handed to the
            // adapter's constructor holds the new bytes; exactly 12 bytes are copied, so a shorter
            // reply makes arraycopy throw.
            System.arraycopy(data, 0, mData84_to_89, 0, mData84_to_89.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };


    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_rs485);

        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        //获取名称为listview,类型为ListView的控件.
        ListView listView = (ListView) findViewById(R.id.listview);
        //初始化适配器.
        mAdapter = new EAKMTCBRS485Adapter(mContext, setSuccessCallback,mData84_to_89);
        // The adapter is built even when no list view is found, so decode84_to_89 always has an
        // adapter to call.
        if (listView != null) {
            listView.setAdapter(mAdapter);
        }
    }

    //在点击RefreshMenu时也会调用.
    //读取通讯地址84到89的RS485相关设定.
    private void setupData() {
        // 0x54 is 84 decimal, the first of the six addresses; no success callback is passed
        // because decode84_to_89 updates the list itself.
        new SolarTask(mContext, null, readFailedCallback)
                .add(3, 0x54, 6, decode84_to_89).execute();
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
            //重读数据.
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same retry Snackbar as the other screens, with its texts taken from string resources; retry
     * reruns setupData.
     */
    private void showReadFailed() {
        Snackbar.make(mToolbar,
                mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                }).show();
    }

}
