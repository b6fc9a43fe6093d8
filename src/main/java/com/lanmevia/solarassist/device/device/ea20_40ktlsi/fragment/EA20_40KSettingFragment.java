/*
 * Builds the inverter settings menu: every item is routed to onClick, which either opens a
 * settings activity or sends a command through SolarRequestUtil with a fixed register address and
 * value. The DeviceManager current version chooses which of the engineer and grid-standard rows is
 * visible, and it is checked again when either is clicked. Restarting the communication board
 * passes a callback that finishes the host activity.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KCommonSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KNetSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KOtherSetActivity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KCommonStandActivity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KRS485Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.TimeSettingActivity;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

/**
 * 描述：逆变器设置项
 */
public class EA20_40KSettingFragment extends Fragment implements View.OnClickListener{

    /**
     * The turn-on and turn-off items share this address and differ only in the value written, 0x55
     * or 0xAA.
     */
    private static final int ADDRESS_DEVICE_ON_OFF = 406;
    /**
     * Address that receives the 0x55AA restart value.
     */
    private static final int ADDRESS_RESTART_DEVICE_MONITOR = 412;
    /**
     * Passed as both the second and the fourth argument of the PowerDerate built in onClick.
     */
    private static final int ADDRESS_GLJE = 42;

    private static final int FAILURE_DATA_SETTING = 3;

    private Context mContext;
    private View mView;

    /**
     * Given to restartDeviceMonitor, which decides when it runs.
     */
    final Runnable callback = new Runnable() {
        @Override
        public void run() {
            //通讯板重启后，关闭当前窗口
            EA20_40KSettingFragment.this.getActivity().finish();
        }
    };

    /**
     * Public no-argument constructor that Fragment requires so the framework can re-create the
     * fragment.
     */
    public EA20_40KSettingFragment() {
        super();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea20_40k_setting, container, false);
        mContext = this.getActivity();
        setupView();
        return mView;
    }

    private void setupView() {
        // Every menu item uses this fragment as its listener, and onClick tells them apart by view
        // id.
        mView.findViewById(R.id.textview_time).setOnClickListener(this);
        mView.findViewById(R.id.textview_485).setOnClickListener(this);
        mView.findViewById(R.id.textview_net).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.textview_glje).setOnClickListener(this);
        mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
        mView.findViewById(R.id.textview_restart).setOnClickListener(this);
        mView.findViewById(R.id.textview_commen).setOnClickListener(this);
        mView.findViewById(R.id.textview_otherset).setOnClickListener(this);
        mView.findViewById(R.id.textview_standard).setOnClickListener(this);

        TextView mText = (TextView) mView.findViewById(R.id.textview_engineer);
        TextView mText1 = (TextView) mView.findViewById(R.id.textview_standard);
        // These containers, not the text views, are shown or hidden by version, so a whole row
        // disappears at once.
        LinearLayout mLinear = (LinearLayout) mView.findViewById(R.id.linear_engineer);
        LinearLayout mLinear1 = (LinearLayout) mView.findViewById(R.id.linear_standard);
        mText.setOnClickListener(this);
        mText1.setOnClickListener(this);
        //根据当前版本不同，设置不同的项目是否显示
        int mVersion = DeviceManager.getInstance().getCurrentVersion();
        // Version 1 shows the grid-standard row and hides the engineer row, and version 2 does the
        // reverse; any other value leaves both as the layout defines them.
        if(mVersion==1){
            mLinear1.setVisibility(LinearLayout.VISIBLE);
            mLinear.setVisibility(LinearLayout.GONE);
        } else if(mVersion==2){
            mLinear.setVisibility(LinearLayout.VISIBLE);
            mLinear1.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.textview_time) {                 //时间设置
            intent = new Intent(mContext, TimeSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_485) {           //RS485参数设置
            intent = new Intent(mContext, EA20_40KRS485Activity.class);
            startActivity(intent);
        } else if (id == R.id.textview_net) {           //网络设置
            intent = new Intent(mContext, EA20_50KNetSetActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_turnon) {        //逆变器开机
            // Writes 0x55 to the on/off address; the string resource is passed along with the
            // request.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short)0x55, R.string.fragment_device_main_setting_reboot);
        } else if (id == R.id.textview_turnoff) {       //逆变器关机
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short)0xAA, R.string.fragment_device_main_setting_close);
        } else if (id == R.id.textview_glje) {          //功率降额
            // A new PowerDerate with fixed arguments is built on each click and handed to
            // solarPowerDerate.
            PowerDerate power_derate = new PowerDerate(3, ADDRESS_GLJE,1,ADDRESS_GLJE,110,0,110);
            SolarRequestUtil.solarPowerDerate(mContext,power_derate);
        } else if (id == R.id.textview_engineer) {      //工程师设置项
            //根据当前版本决定是否进入工程师设置
            DeviceManager mDevice = DeviceManager.getInstance();
            int mVersion = mDevice.getCurrentVersion();
            // Version 1 only shows a short toast, version 2 opens the engineer screen, and any
            // other version does nothing.
            if(mVersion==1){
                Toast.makeText(mContext,mContext.getResources().getString(R.string.fragment_main_tip_funtion),Toast.LENGTH_SHORT).show();
            }else if(mVersion==2){
                intent = new Intent(mContext, EA20_40KEngineerActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.textview_restart) {       //重启通讯板
            // 0x55AA is 21930, which fits in a short, so the cast keeps the value unchanged.
            SolarRequestUtil.restartDeviceMonitor(mContext, ADDRESS_RESTART_DEVICE_MONITOR, (short) 0x55AA, callback);
        } else if (id == R.id.textview_commen) {        //光伏常用参数设置
            intent = new Intent(mContext, EA20_50KCommonSetActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_otherset) {      //其他设置
            intent = new Intent(mContext, EA20_50KOtherSetActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_standard) {      //并网标准设置
            //仅当前版本为1时进入并网标准设置
            DeviceManager mDevice = DeviceManager.getInstance();
            int mVersion = mDevice.getCurrentVersion();
            // For any version other than 1 the click does nothing; with version 2 setupView has
            // already hidden this row.
            if(mVersion==1){
                intent = new Intent(mContext, EA20_40KCommonStandActivity.class);
                startActivity(intent);
            }
        }
    }
}
