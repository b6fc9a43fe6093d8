/*
 * Shows and edits three groups of two device values each, and a spinner in each group picks which
 * address pair is shown. On create, setupData queues one read per group through SolarTask, using
 * the addresses that getAddressA/B/C derive from the current spinner positions, and decodeS1/S2/S3
 * write each reply into that group's two text views. Picking a new spinner item after the initial
 * one starts a single direct read of that group through the device from DeviceManager. Tapping a
 * value row opens a SolarRequest edit dialog for that pair's address or the next one, and
 * setSuccessCallback then rereads all three groups. Failed batch reads end in a Snackbar whose
 * retry reruns setupData.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class KMTCBEGBt4Activity extends EBaseActivity implements View.OnClickListener {

    private Spinner mSpinner1;
    private Spinner mSpinner2;
    private Spinner mSpinner3;

    /**
     * Selected positions of the three spinners; each getAddress method turns one of them into a
     * read or write address, so a position must be stored before a read for the new item is
     * started.
     */
    private int mIndexPV = 0;
    private int mIndexBoost = 0;
    private int mIndexOther = 0;

    /**
     * Count onItemSelected calls per spinner; the first call, delivered when the layout loads,
     * only sets the title and position, because setupData already reads the initial addresses, and
     * every later call also starts a read.
     */
    private int mCheck1 = 0;
    private int mCheck2 = 0;
    private int mCheck3 = 0;

    private TextView mTextTitlePV;
    private TextView mTextTitleBosst;
    private TextView mTextTitleOther;

    private TextView mTextPV_A;
    private TextView mTextPV_B;
    private TextView mTextBoost_A;
    private TextView mTextBoost_B;
    private TextView mTextOther_A;
    private TextView mTextOther_B;

    private Context mContext;
    private ProgressDialog mProgress;

    /**
     * Passed to SolarTask as its failure callback, so a failed batch read in setupData shows the
     * retry Snackbar.
     */
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    /**
     * The three data callbacks adapt SolarTask replies to decodeS1/S2/S3; setupData registers each
     * together with the address of its group.
     */
    private SolarTask.OnDataCallback decodeA = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            decodeS1(data);
        }
    };

    private SolarTask.OnDataCallback decodeB = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            decodeS2(data);
        }
    };

    private SolarTask.OnDataCallback decodeC = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            decodeS3(data);
        }
    };

    /**
     * Run by SolarRequest after an edit dialog, rereading all three groups so the views show the
     * stored values.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt4);

        setupView();

        // Must follow setupView, since the decode callbacks write into the text views it looks up;
        // the positions are still 0 here, so the first batch reads each group's first pair.
        setupData();
    }

    private void setupView() {
        mContext = this;

        //ToolBar 的设定
        setupToolBar();

        //"PV: "和左边的Spinner 下拉框之间的画面.
        mTextTitlePV = (TextView) findViewById(R.id.textview_title_pv);
        //"Boost: "和左边的Spinner 下拉框之间的画面.
        mTextTitleBosst = (TextView) findViewById(R.id.textview_title_boost);
        //"其他: "和左边的Spinner 下拉框之间的画面.
        mTextTitleOther = (TextView) findViewById(R.id.textview_title_other);

        //左边PV:的Spinner 下拉框.
        mSpinner1 = (Spinner) findViewById(R.id.spinner1);
        mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                ((TextView) mSpinner1.getSelectedView()).setTextColor(ContextCompat.getColor(mContext,R.color.black));
                // The title array is indexed by the spinner position, so it needs at least as many
                // entries as the spinner has items.
                mTextTitlePV.setText(getResources().getStringArray(R.array.box_enginner_bt4_pv)[position]);
                // Stored before the read below so getAddressA already uses the new position.
                mIndexPV = position;

                //用来区分：第一次由布局加载，或在此按下的回调状态.
                mCheck1++;
                if (mCheck1 > 1) {
                    //显示"正在读取",并且只能点取消键.
                    showProgress("正在读取...");
                    (DeviceManager.getInstance().getDevice()).readDataFromSlave(3, getAddressA(), 2, new SolarDevice.OnReadDataFromSlaveListener() {
                        @Override
                        public void onDataRecieve(boolean isSuccess, int addr, byte[] data) {
                            dismissProgress();
                            // A successful reply goes through the same decodeS1 used by setupData;
                            // a failure only shows a toast, not the retry Snackbar.
                            if (isSuccess) {
                                decodeS1(data);
                            } else {
                                Toast.makeText(mContext, "读取失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //中间Boost：的Spinner 下拉框.
        mSpinner2 = (Spinner) findViewById(R.id.spinner2);
        // Same flow as the PV spinner, for the Boost group, with getAddressB and decodeS2.
        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                ((TextView) mSpinner2.getSelectedView()).setTextColor(ContextCompat.getColor(mContext,R.color.black));
                mTextTitleBosst.setText(getResources().getStringArray(R.array.box_enginner_bt4_boost)[position]);
                mIndexBoost = position;

                //用来区分：第一次由布局加载，或在此按下的回调状态.
                mCheck2++;
                if (mCheck2 > 1) {
                    //显示"正在读取",并且只能点取消键.
                    showProgress("正在读取...");
                    (DeviceManager.getInstance().getDevice()).readDataFromSlave(3, getAddressB(), 2, new SolarDevice.OnReadDataFromSlaveListener() {
                        @Override
                        public void onDataRecieve(boolean isSuccess, int addr, byte[] data) {
                            dismissProgress();
                            if (isSuccess) {
                                decodeS2(data);
                            } else {
                                Toast.makeText(mContext, "读取失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //右边[其他]的Spinner 下拉框.
        mSpinner3 = (Spinner) findViewById(R.id.spinner3);
        // Same flow again for the third group, with getAddressC and decodeS3.
        mSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                ((TextView) mSpinner3.getSelectedView()).setTextColor(ContextCompat.getColor(mContext,R.color.black));
                mTextTitleOther.setText(getResources().getStringArray(R.array.box_enginner_bt4_other)[position]);
                mIndexOther = position;

                //用来区分：第一次由布局加载，或在此按下的回调状态.
                mCheck3++;
                if (mCheck3 > 1) {
                    //显示"正在读取",并且只能点取消键.
                    showProgress("正在读取...");
                    (DeviceManager.getInstance().getDevice()).readDataFromSlave(3, getAddressC(), 2, new SolarDevice.OnReadDataFromSlaveListener() {
                        @Override
                        public void onDataRecieve(boolean isSuccess, int addr, byte[] data) {
                            dismissProgress();
                            if (isSuccess) {
                                decodeS3(data);
                            } else {
                                Toast.makeText(mContext, "读取失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mTextPV_A = (TextView) findViewById(R.id.textview_164_to_211_a);
        mTextPV_B = (TextView) findViewById(R.id.textview_164_to_211_b);
        mTextBoost_A = (TextView) findViewById(R.id.textview_222_to_245_a);
        mTextBoost_B = (TextView) findViewById(R.id.textview_222_to_245_b);
        mTextOther_A = (TextView) findViewById(R.id.textview_230_to_xxx_a);
        mTextOther_B = (TextView) findViewById(R.id.textview_230_to_xxx_b);

        // All six rows share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.layout_pv_a).setOnClickListener(this);
        findViewById(R.id.layout_pv_b).setOnClickListener(this);
        findViewById(R.id.layout_boost_a).setOnClickListener(this);
        findViewById(R.id.layout_boost_b).setOnClickListener(this);
        findViewById(R.id.layout_other_a).setOnClickListener(this);
        findViewById(R.id.layout_other_b).setOnClickListener(this);
    }

    /**
     * Queues the reads for groups A, B and C in that order, each with the arguments 3 and 2 and
     * the address for the current spinner position, then starts them together; no success callback
     * is passed because each decode callback updates its own views.
     */
    private void setupData() {
        new SolarTask(mContext, null, readFailedCallback)
                .add(3, getAddressA(), 2, decodeA)
                .add(3, getAddressB(), 2, decodeB)
                .add(3, getAddressC(), 2, decodeC)
                .execute();
    }

    private void decodeS1(byte[] data) {
        // Both values come from one reply: the first through getIntFromByte2Big at byte 0 and the
        // second through getShortFromByte2Big starting at byte 2, each shown as plain decimal
        // text.
        int valueA = SolarByteHelper.getIntFromByte2Big(data, 0);
        int valueB = SolarByteHelper.getShortFromByte2Big(data, 2);

        String valueAText = "" + valueA;
        String valueBText = "" + valueB;

        mTextPV_A.setText(valueAText);
        mTextPV_B.setText(valueBText);
    }

    /**
     * Same decoding as decodeS1, written to the Boost pair.
     */
    private void decodeS2(byte[] data) {
        int valueA = SolarByteHelper.getIntFromByte2Big(data, 0);
        int valueB = SolarByteHelper.getShortFromByte2Big(data, 2);

        String valueAText = "" + valueA;
        String valueBText = "" + valueB;

        mTextBoost_A.setText(valueAText);
        mTextBoost_B.setText(valueBText);
    }

    /**
     * Same decoding again, written to the third group's pair.
     */
    private void decodeS3(byte[] data) {
        int valueA = SolarByteHelper.getIntFromByte2Big(data, 0);
        int valueB = SolarByteHelper.getShortFromByte2Big(data, 2);

        String valueAText = "" + valueA;
        String valueBText = "" + valueB;

        mTextOther_A.setText(valueAText);
        mTextOther_B.setText(valueBText);
    }

    /**
     * Maps the PV position to the first address of its pair, in steps of 2 so the A value at the
     * address and the B value at address + 1 do not reach the next pair: positions 0 to 3 give
     * 0xA4, 0xA6, 0xA8 and 0xAA, and from position 4 counting restarts at 0xB4, so position 5
     * gives 0xB4 + 1 * 2 = 0xB6.
     */
    private int getAddressA() {
        if (mIndexPV < 4) {
            return 0xA4 + mIndexPV * 2;
        } else {
            return 0xB4 + (mIndexPV - 4) * 2;
        }
    }

    /**
     * Same scheme for Boost: positions 0 to 3 give 0xDE to 0xE4, and position 4 gives 0xEE.
     */
    private int getAddressB() {
        if (mIndexBoost < 4) {
            return 0xDE + mIndexBoost * 2;
        } else {
            return 0xEE + (mIndexBoost - 4) * 2;
        }
    }

    /**
     * Positions 0 to 3 give 0xE6 to 0xEC; every position from 4 up returns 0xF6 whatever its
     * value.
     */
    private int getAddressC() {
        if (mIndexOther < 4) {
            return 0xE6 + mIndexOther * 2;
        } else {
            return 0xF6;
        }
    }

    /**
     * Builds a new dialog on every call and keeps only the latest one in mProgress, which is the
     * one dismissProgress closes.
     */
    private void showProgress(String message) {
        mProgress = new ProgressDialog(mContext);
        // Back and outside touches do not close it, so the negative button is the only way out
        // before the reply arrives.
        mProgress.setCancelable(false);
        mProgress.setMessage(message);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports the read as failed through the retry Snackbar.
                showReadFailed();
            }
        });
        mProgress.show();
    }

    private void dismissProgress() {
        // Guards the case where no read has shown a dialog yet.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    //读取失败时弹出Snackbar,可重试.
    private void showReadFailed() {
        // LENGTH_INDEFINITE keeps the Snackbar up until it is dismissed or its retry is tapped,
        // and retry reruns the full setupData batch, not only the read that failed.
        Snackbar.make(mToolbar, "数据读取失败！", Snackbar.LENGTH_INDEFINITE)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen and refresh rereads all three groups at the current spinner
        // positions; either way the item still goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_pv_a) {
            handleAddress164to211(0);
        } else if (v.getId() == R.id.layout_pv_b) {
            handleAddress164to211(1);
        } else if (v.getId() == R.id.layout_boost_a) {
            handleBoost(0);
        } else if (v.getId() == R.id.layout_boost_b) {
            handleBoost(1);
        } else if (v.getId() == R.id.layout_other_a) {
            handleOther(0);
        } else if (v.getId() == R.id.layout_other_b) {
            handleOther(1);
        }
    }

    //PV参数,offset 0写入A,1写入B.
    private void handleAddress164to211(int offset) {
        // Offset 0 edits the A value at the pair's first address and offset 1 the B value right
        // after it; with PV position 1 and offset 1 the write goes to 0xA6 + 1 = 0xA7.
        int addr = getAddressA() + offset;
        // The two branches differ only in the last two numeric arguments to
        // sendDataWithEditDialog, 0 and 1000 for A against -32767 and 0 for B; any other offset
        // opens nothing.
        if (offset == 0) {
            (new SolarRequest(mContext, setSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(addr, null, 32767, 0, 1000);
        } else if (offset == 1) {
            (new SolarRequest(mContext, setSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(addr, null, 32767, -32767, 0);
        }
    }

    //Boost参数,offset 0写入A,1写入B.
    private void handleBoost(int offset) {
        // Same as the PV handler, with the address taken from getAddressB.
        int addr = getAddressB() + offset;
        if (offset == 0) {
            (new SolarRequest(mContext, setSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(addr, null, 32767, 0, 1000);
        } else if (offset == 1) {
            (new SolarRequest(mContext, setSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(addr, null, 32767, -32767, 0);
        }
    }

    //其他参数,offset 0写入A,1写入B.
    private void handleOther(int offset) {
        // Same again with getAddressC; because it returns 0xF6 for every position from 4 up, all
        // those positions edit 0xF6 and 0xF7.
        int addr = getAddressC() + offset;
        if (offset == 0) {
            (new SolarRequest(mContext, setSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(addr, null, 32767, 0, 1000);
        } else if (offset == 1) {
            (new SolarRequest(mContext, setSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(addr, null, 32767, -32767, 0);
        }
    }

}
