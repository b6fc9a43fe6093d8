/*
 * Takes a serial number, typed in or filled from the scan screen, and sends it with the station id
 * and the serial-number type to addNewDevice. On a good response it opens DeviceBySnActivity with
 * the returned data. When that screen comes back with DEVICE_REFRESH_CALLBACK_RESULT_CODE, this
 * activity passes the same code to its caller and closes. The station id, station type and
 * creation-flow flag come from intent extras, and the flag decides whether the skip menu item
 * shows.
 */
package com.lanmevia.solarcloud.feature.station.device.increase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dtr.zxing.activity.CaptureActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonAddDevice;
import com.lanmevia.solarcloud.data.bean.JsonCollectorDevices;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 选择导入设备类型
 */
public class ChooseDeviceActivity extends BaseNetActivity {
    private static final String TAG = "ChooseDeviceActivity";

    /**
     * These type values are sent as the second argument of addNewDevice and passed on as
     * station_device_type; the spinner position picks between them.
     */
    private static final int TYPE_COLLECTOR_SN = 1;     //采集器Sn
    private static final int TYPE_DEVICE_SN = 2;        //设备Sn
    @Override
    public int getContentViewId() {
        return R.layout.activity_choose_device;
    }

    private Context mContext;
    private String mStationTypeEnum;    //公工商户类型
    private int mStationId;             //公工商户ID
    private boolean mIsCreateStationIncrease;       //创建公工商户增加设备流程

    @BindView(R.id.collector_sn)
    public EditText mEdtSn;
    @BindView(R.id.textview_instruction)
    public TextView mTextIns;
    private List<Boolean> mItemChickList;
    private List<JsonCollectorDevices.Device> mDataList;
    private int mLastClickPosition;
    private CollectorDeviceListAdapter mAdapter;
    /**
     * Starts as collector SN, so a submit before any spinner selection still sends type 1.
     */
    private int mSnDevicesType = TYPE_COLLECTOR_SN;
    private JsonCollectorDevices.Device mChooseDevice;
    /**
     * Filled by checkInput and read by increaseDevice, so checkInput has to run first.
     */
    private String mCollectorSn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        initData();
    }
    private void initView() {
        initIntentExtraData();
        initToolBar();      //初始化toolbar
        initSpinner();      //初始化Spinner

    }
    private void initIntentExtraData() {
        mStationTypeEnum = getIntent().getExtras().getString("station_type_enum");
        // -1 marks a missing station id and is checked just below.
        mStationId = getIntent().getExtras().getInt("create_station_id", -1);
        mIsCreateStationIncrease = getIntent().getExtras().getBoolean("create_station_increase_device", false);

        if (mStationId == -1) {
            showToastLong(R.string.parameters_error);
            // finish only marks the activity to close; onCreate still goes on to build the toolbar
            // and spinner.
            finish();
        }
    }

    private void initSpinner() {

        Spinner spinner = (Spinner) findViewById(R.id.sn_spinner);
        // The listener maps spinner position 0 to collector SN, 1 to device SN, and any other
        // position back to collector SN.
        List<String> m = new ArrayList<String>();
        m.add(getString(R.string.collector_sn));
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.item_spinner, m);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mSnDevicesType = TYPE_COLLECTOR_SN;
                } else if (position == 1) {
                    mSnDevicesType = TYPE_DEVICE_SN;
                }else{
                    mSnDevicesType = TYPE_COLLECTOR_SN;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void initData() {
        mChooseDevice = new JsonCollectorDevices.Device();
    }



    /**
     * Shared by every submit. Its onAfter dismisses the progress dialog opened in increaseDevice,
     * whether the request failed or returned.
     */
    private final StringCallback mdeviceCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAddDevice result = GsonUtils.toBean(JsonAddDevice.class, response);
            // Only a passing response goes further. The keyboard is hidden before the next screen
            // opens, and DEVICE_REFRESH_CALLBACK_RESULT_CODE also serves as the request code
            // checked in onActivityResult.
            if (checkResponseState(mContext, result)) {
                HideKeyboard(mEdtSn);
                Intent intent=new Intent(ChooseDeviceActivity.this,DeviceBySnActivity.class);
                intent.putExtra("device_data",result.data);
                intent.putExtra("station_id",mStationId);
                intent.putExtra("station_device_type",mSnDevicesType);
                intent.putExtra("station_type_enum",mStationTypeEnum);
                startActivityForResult(intent,Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE);
            }
        }
    };

    @OnClick(R.id.increase_device_submit)
    public void increaseDevice(){
        // Input is checked before the dialog appears, so an empty serial number shows only a toast
        // and sends nothing.
        if (checkInput()) {
            showPDialog(getString(R.string.getting_data));
            // The call handle is kept in the inherited mRequest.
            mRequest = SolarAPI.addNewDevice(mStationId, mSnDevicesType, mCollectorSn, mdeviceCallback);
            Log.e("mStation============",""+mStationId);
        }
    }

    @OnClick(R.id.textview_instruction)
    public void userInstruction(){
        // Tapping outside the dialog or pressing back closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.view_instruction, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
    @OnClick(R.id.image_scan)
    public void scan(){
        // The scan result comes back through onActivityResult under SCAN_CODE_REQUEST_CODE.
        startActivityForResult(new Intent(this, CaptureActivity.class), Constant.SCAN_CODE_REQUEST_CODE);
    }

    private boolean checkInput() {
        // Trimming makes whitespace-only input count as empty: "  " becomes "" and fails the
        // check.
        mCollectorSn = mEdtSn.getText().toString().trim();

        if ("".equals(mCollectorSn)) {
            mCollectorSn = "";
            showToastLong( R.string.hint_collector_sn_edit);
            return false;
        }

        return true;
    }

    private void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide only when it is active, using the edit text's window
        // token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that ends with result code 1221 and an sn extra fills the edit text but does not
        // submit it.
        if (requestCode == Constant.SCAN_CODE_REQUEST_CODE && resultCode == 1221) {
            String sn = data.getStringExtra("sn");
            if (sn != null) {
                mEdtSn.setText(sn);
            }
        }else if (requestCode==Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE && resultCode==Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE){
            setResult(Constant.DEVICE_REFRESH_CALLBACK_RESULT_CODE);
            finish();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_skip, menu);
        // The skip item is in the menu resource but is shown only in the station-creation flow.
        if (!mIsCreateStationIncrease) {
            menu.findItem(R.id.skip).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and skip both finish without setting a result, unlike the refresh path in
        // onActivityResult.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.skip) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
