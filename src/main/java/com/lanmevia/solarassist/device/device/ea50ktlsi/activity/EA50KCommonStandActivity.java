/*
 * Shows the export standard stored at device address 37 and lets the user change it. On creation
 * the view is bound and one read of address 37 is queued. Its decoder stores the raw value in
 * mIndex37 and shows the matching entry of a string array. Tapping the row opens a single-choice
 * dialog over the same array, and a new choice is written back to address 37. A successful write
 * triggers a fresh read, so the shown text follows the device, and a failed read shows a snackbar
 * whose retry action repeats the read.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

/**
 * ea50 TLSi 通用出口标准页面
 */
public class EA50KCommonStandActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mText37;
    private RelativeLayout mReLayoutStand;

    private Snackbar snackbar;

    /**
     * Raw value last read from address 37; it stays 0 until the first read arrives. It may lie
     * outside the string array, so both the display and the dialog range-check it before indexing.
     */
    private int mIndex37 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50k_common_standard);

        setupView();
    }

    private void setupView() {
        mContext = this;
        mReLayoutStand = (RelativeLayout) findViewById(R.id.layout_standard);
        mText37 = (TextView) findViewById(R.id.textview_standresult);

        mReLayoutStand.setOnClickListener(this);

        // Built once here and reused for every failure; its retry action just runs loadData again.
        snackbar = Snackbar
                .make(mReLayoutStand, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });

        setupToolBar();

        // Runs after the snackbar is built, because the failure path calls show() on it without a
        // null check.
        loadData();
    }

    private void loadData() {
        // 请求第37号地址的数据,读取出口标准
        new SolarTask(mContext, successCallback, failedCallback)
                .add(3, 37, 1, decode37)
                .execute();
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null)
                snackbar.dismiss();
        }
    };

    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private void showReadFailed() {
        snackbar.show();
    }

    // 读取37号地址的数据解码程序
    private SolarTask.OnDataCallback decode37 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mIndex37 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA37();
        }
    };

    // 显示用户选择的出口标准
    private void displayTextA37() {
        //取出出口标准文本列表
        String[] maps = getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address37);
        // A value outside the string array is shown as entry 0. mIndex37 keeps the device's value,
        // so picking the first item still writes it.
        int index = mIndex37;
        if (index < 0 || index >= maps.length)
            index = 0;
        //显示文本
        mText37.setText(maps[index]);
    }


    // 响应出口标准的点击事件

    @Override
    public void onClick(View v) {
        //取出出口标准文本列表
        String[] maps = getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address37);
        // An out-of-range stored value opens the dialog with nothing checked (-1). With a
        // five-entry array and a stored 7, no item is ticked, and any pick differs from 7, so it
        // is written.
        int checked = (mIndex37 >= 0 && mIndex37 < maps.length) ? mIndex37 : -1;

        if (v.getId() == R.id.layout_standard) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.girdstandards)
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(maps, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closed first so the dialog also goes away when the pick matches the
                            // stored value.
                            dialog.dismiss();
                            // 用户选择的编号和原值相同,直接退出
                            if (which == mIndex37)
                                return;

                            // 把新值写入37号地址
                            SolarRequest request = new SolarRequest(mContext, setSuccessCallback);
                            // Only the write is sent here. The display is not updated locally but
                            // refreshed by setSuccessCallback rereading address 37.
                            request.sendData(37, (short) which);
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * 用户输入后,在成功返回后要重新加载A37的值
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };
}
