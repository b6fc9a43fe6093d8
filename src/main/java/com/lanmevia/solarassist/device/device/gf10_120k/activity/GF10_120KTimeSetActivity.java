/*
 * Reads the device clock and lets the user change it, either by picking a date or a time in
 * dialogs or by copying the phone's current clock to the device. The clock sits in six consecutive
 * registers from 19 (year, month, day, hour, minute, second), each a big-endian 16-bit value;
 * getDeviceDatetime reads them into the m* fields and displayDateTime shows them. Every write goes
 * through sendCommandSingle, which shows a cancelable progress dialog and, on success, reads the
 * clock again so the screen shows what the device now holds. The phone's time is shown separately
 * and refreshed only on resume and on refresh.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.Solar0x;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 功能：GF10-120K时间同步界面
 */
public class GF10_120KTimeSetActivity extends EBaseActivity implements View.OnClickListener {

    /**
     * Progress dialog shared by reads and writes; each request replaces it and its response
     * dismisses it.
     */
    private ProgressDialog mDialog;

    private Context mContext;
    private TextView mDateView;
    private TextView mTimeView;
    private TextView mSysDatetimeView;
    /**
     * Device clock as last read, with the month counted 1 to 12 as the device stores it; these
     * hold placeholders until a read succeeds.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    //系统时间显示用的日期格式化器
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    //时间设置时是否忽略对话框事件
    private boolean mIgnoreTimeSet = false;
    //日期设置时是否忽略对话框事件
    private boolean mIgnoreDateSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf10_120k_timesetting);
        setupView();
        // Placeholders are displayed first and are replaced only if the device read succeeds.
        setupData();
    }

    //设置界面
    private void setupView() {
        mContext = this;
        setupToolBar();

        findViewById(R.id.item_system_datetime).setOnClickListener(this);
        findViewById(R.id.item_date).setOnClickListener(this);
        findViewById(R.id.item_time).setOnClickListener(this);

        mDateView = (TextView) findViewById(R.id.textview_date);
        mTimeView = (TextView) findViewById(R.id.textview_time);
        mSysDatetimeView = (TextView) findViewById(R.id.textview_datetime);
    }

    //设置初始数据，并读取设备时间
    private void setupData() {
        // These placeholders display as 2016-01-01 and 01:01:01.
        mYear = 2016;
        mMonth = 1;
        mDay = 1;
        mHour = 1;
        mMinute = 1;
        mSecond = 1;

        displayDateTime();

        getDeviceDatetime(getResources().getString(R.string.activity_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone time is a snapshot taken each time the screen returns to the foreground; it
        // does not tick.
        mSysDatetimeView.setText(sdf.format(new Date()));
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
            //更新系统时间显示，然后再获取设备数据
            mSysDatetimeView.setText(sdf.format(new Date()));
            // Refresh updates both: the phone time at once, the device time when the read returns.
            getDeviceDatetime(getResources().getString(R.string.activity_refreshing));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The phone-sync row, the date row and the time row each open their own dialog.
        if(v.getId() == R.id.item_system_datetime){
            synchronizationDeviceDatetime();
        }else if(v.getId() == R.id.item_date){
            setDeviceDate();
        }else if(v.getId() == R.id.item_time){
            setDeviceTime();
        }
    }

    /**
     * 描述：设置设备时间
     */
    private void setDeviceTime() {
        // The dialog opens on the last read hour and minute, in 24-hour mode (the final true
        // argument).
        final int hour = mHour;
        final int minutes = mMinute;
        //创建时间设置对话框
        final TimePickerDialog tpb;
        tpb = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Set by the Cancel button so that a time delivered after cancelling is not
                // written to the device.
                if(mIgnoreTimeSet){
                    return;
                }
                // Three registers from 22, that is hour, minute and second, each high byte 0 then
                // low byte; seconds are always written as 0, so 13:45 becomes 00 0D 00 2D 00 00.
                byte[] data = new byte[6];
                data[0] = (byte) 0;
                data[1] = (byte) (hourOfDay & 0xFF);
                data[2] = (byte) 0;
                data[3] = (byte) (minute & 0xFF);
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                Solar0x set0x10 = new Solar0x10(22, data);
                List<Solar0x> mList = new ArrayList<>();
                mList.add(set0x10);
                sendCommandSingle(mList);
            }
        }, hour, minutes, true);
        // Clears the ignore flag and hands the click to the dialog's own handler, which is what
        // delivers onTimeSet.
        tpb.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mIgnoreTimeSet = false;
                tpb.onClick(dialogInterface, which);
            }
        });
        tpb.setCancelable(true);
        tpb.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag stays true until Confirm is pressed again, which is why Confirm resets
                // it before delegating.
                mIgnoreTimeSet = true;
                dialogInterface.cancel();
            }
        });
        tpb.show();
    }

    /**
     * 描述：设置设备日期
     */
    private void setDeviceDate() {
        // A device value of 0 falls back to year 2017, January and day 1, so the picker never
        // opens on an invalid date.
        int year = mYear == 0 ? 2017 : mYear;
        // Device months run 1 to 12 but the picker's run 0 to 11, so device month 3 (March) opens
        // the picker at index 2.
        int month = mMonth == 0 ? 0 : mMonth - 1;
        int day = mDay == 0 ? 1 : mDay;
        //创建日期设置对话框
        final DatePickerDialog dpb;
        dpb = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if(mIgnoreDateSet){
                    return;
                }
                // Three registers from 19: the year as two bytes, then month and day with high
                // byte 0; 2016-03-05 becomes 07 E0 00 03 00 05, with month + 1 turning the
                // picker's 0-based month back into 1 to 12.
                byte[] data = new byte[6];
                data[0] = (byte) ((year >> 8) & 0xFF);
                data[1] = (byte) (year & 0xFF);
                data[2] = (byte) 0;
                data[3] = (byte) ((month + 1) & 0xFF);
                data[4] = (byte) 0;
                data[5] = (byte) (day & 0xFF);
                Solar0x set0x10 = new Solar0x10(19, data);
                List<Solar0x> mList = new ArrayList<>();
                mList.add(set0x10);
                sendCommandSingle(mList);
            }
        }, year, month, day);

        DatePicker dp = dpb.getDatePicker();
        // Limits the picker to 2014-01-01 through 2099-12-31; GregorianCalendar months are
        // 0-based, so 0 is January and 11 is December.
        dp.setMinDate(new GregorianCalendar(2014, 0, 1).getTimeInMillis());
        dp.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        dpb.setCancelable(true);
        dpb.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mIgnoreDateSet = false;
                dpb.onClick(dialogInterface, i);
            }
        });
        dpb.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mIgnoreDateSet = true;
                dialogInterface.cancel();
            }
        });
        dpb.show();
    }

    /**
     * 描述：创建日期和时间的字符串，并显示出来
     */
    private void displayDateTime() {
        // Zero-padded with Locale.US so the digits stay ASCII; 2016, 1, 1 gives 2016-01-01 and 1,
        // 1, 1 gives 01:01:01.
        String dateString = String.format(Locale.US,"%04d-%02d-%02d",mYear,mMonth,mDay);
        mDateView.setText(dateString);
        String timeString = String.format(Locale.US,"%02d:%02d:%02d",mHour,mMinute,mSecond);
        mTimeView.setText(timeString);
    }

    /**
     * 描述：同步设备时间，把手机上的时间同步到设备上
     */
    private void synchronizationDeviceDatetime() {
        // Asks for confirmation first; only Confirm writes the phone clock, while Cancel just
        // closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setDeviceDatetime();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 描述：将手机上的系统时间写入到设备中，从寄存器19开始写入。
     */
    private void setDeviceDatetime() {
        // Calendar.getInstance uses the phone's default time zone, so the device receives local
        // wall-clock time.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Six registers, 19 through 24, in the same order getDeviceDatetime reads them; each is
        // high byte then low byte, and only the year uses its high byte.
        byte[] data = new byte[12];
        data[0] = (byte) ((year >> 8) & 0xFF);
        data[1] = (byte) (year & 0xFF);
        data[2] = (byte) 0;
        // Calendar months are 0-based, so adding 1 stores January as 1.
        data[3] = (byte) ((calendar.get(Calendar.MONTH) + 1) & 0xFF);
        data[4] = (byte) 0;
        data[5] = (byte) (calendar.get(Calendar.DATE) & 0xFF);
        data[6] = (byte) 0;
        data[7] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF);
        data[8] = (byte) 0;
        data[9] = (byte) (calendar.get(Calendar.MINUTE) & 0xFF);
        data[10] = (byte) 0;
        data[11] = (byte) (calendar.get(Calendar.SECOND) & 0xFF);
        Solar0x set0x10 = new Solar0x10(19, data);
        List<Solar0x> mList = new ArrayList<>();
        mList.add(set0x10);
        sendCommandSingle(mList);
    }

    /**
     * 描述：下发单个命令
     * @param mList 命令集合
     */
    private void sendCommandSingle(final List<Solar0x> mList) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        // The two true arguments make the dialog indeterminate and cancelable; backing out calls
        // cancel on the same device that received the command.
        mDialog = ProgressDialog.show(this, null, getResources().getString(R.string.activity_setting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                device.cancel();
            }
        });
        device.sendBatchCommand(mList, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, String errorMsg) {
                if(mDialog != null){
                    mDialog.dismiss();
                }
                String toast;
                if(isSuccess){
                    toast = getResources().getString(R.string.activity_setting_success);
                }else{
                    toast = getResources().getString(R.string.activity_setting_fail);
                }
                // A successful write starts a fresh read, which opens its own progress dialog
                // after this one has been dismissed.
                if(isSuccess){
                    //如果成功，则重新获取日期时间
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }
                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 描述：获取设备端的系统时间
     * @param msg 对话框的显示消息
     */
    private void getDeviceDatetime(String msg) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null, msg, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                device.cancel();
            }
        });
        // Reads 6 registers from 19 (function 3), which arrive as 12 bytes in six big-endian
        // pairs.
        device.readDataFromSlave(3, 19, 6, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean isSuccess, int regNumber, byte[] hexBytes) {
                // Dismissed on both outcomes; mDialog was assigned just above, before the request
                // was sent.
                mDialog.dismiss();
                if(isSuccess){
                    // Offsets step by 2: bytes 0-1 hold the year, 2-3 the month, 4-5 the day, 6-7
                    // the hour, 8-9 the minute and 10-11 the second; 07 E0 gives 2016.
                    mYear = SolarByteHelper.getIntFromByte2Big(hexBytes, 0);
                    mMonth = SolarByteHelper.getIntFromByte2Big(hexBytes, 2);
                    mDay = SolarByteHelper.getIntFromByte2Big(hexBytes, 4);
                    mHour = SolarByteHelper.getIntFromByte2Big(hexBytes, 6);
                    mMinute = SolarByteHelper.getIntFromByte2Big(hexBytes, 8);
                    mSecond = SolarByteHelper.getIntFromByte2Big(hexBytes, 10);
                    //读取日期时间成功后，更新表格内的值。
                    displayDateTime();
                }else{
                    // On failure the previously shown values stay on screen unchanged.
                    Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
