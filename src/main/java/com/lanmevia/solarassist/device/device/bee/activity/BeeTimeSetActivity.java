/*
 * Reads the device's clock, shows it next to the phone's clock, and lets the user write a new
 * date, a new time, or the phone's current date and time back to the device. The fields mYear
 * through mSecond are the shared state: filled with fixed defaults, overwritten by each successful
 * read, and used both for display and as the pickers' starting values and carried-over bytes.
 * Every write goes through sendCommandSingle, which sends data1, data2 and a payload command as
 * one batch. On success it reads the clock again, so the screen shows what the device now holds.
 */
package com.lanmevia.solarassist.device.device.bee.activity;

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
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.solar.Solar0x;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 *时间设置
 */
public class BeeTimeSetActivity extends EBaseActivity implements View.OnClickListener{
    private ProgressDialog mDialog;
    private Context mContext;
    private TextView mTexSysDateTime;
    private TextView mTexDate;
    private TextView mTexTime;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Each flag is set by its picker's Cancel button and cleared by Confirm; the picker listeners
     * return early while it is set, so leaving a picker with Cancel sends nothing.
     */
    private boolean mIgnoreTimeSet = false;
    private boolean mIsIgnoreDateSet = false;
    private Solar0x10 data1;
    private Solar0x10 data2;
    /**
     * Formats the phone's own clock with Locale.US so the digits stay ASCII whatever the device
     * language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50kktlsi_timesetting);
        initView();
        initData();
    }

    private void initView() {
        mContext=this;
        setupToolBar();
        initTextView();
        initOnClickView();
    }

    private void initTextView() {
        mTexDate = (TextView) findViewById(R.id.textview_date);
        mTexTime = (TextView) findViewById(R.id.textview_time);
        mTexSysDateTime = (TextView) findViewById(R.id.textview_datetime);
    }

    private void initOnClickView() {
        findViewById(R.id.item_system_datetime).setOnClickListener(this);
        findViewById(R.id.item_date).setOnClickListener(this);
        findViewById(R.id.item_time).setOnClickListener(this);
    }

    /**
     * The defaults are displayed first so the fields are not empty while the asynchronous read is
     * in progress; a successful read replaces them.
     */
    private void initData() {
        initxData();
        initIntData();
        displayDateTime();
        getDeviceDatetime(getResources().getString(R.string.activity_loading));
    }

    private void initxData(){
        data1=new Solar0x10(0x2000,new byte[]{});
        data2=new Solar0x10(0x2112,new byte[]{});
    }

    private void initIntData() {
        mYear=2016;
        mMonth=1;
        mDay=1;
        mHour=1;
        mMinute=1;
        mSecond=1;
    }

    private void displayDateTime() {
        String date=String.format(Locale.US,"%04d-%02d-%02d",mYear,mMonth,mDay);
        mTexDate.setText(date);
        // Zero-padded with Locale.US, e.g. hour 1, minute 5, second 0 shows as 01:05:00.
        String time=String.format(Locale.US,"%02d:%02d:%02d",mHour,mMinute,mSecond);
        mTexTime.setText(time);
    }


    /**
     * Shows a cancellable progress dialog whose cancel aborts the device request, then asks the
     * device for three units starting at 0x2114. The listener dismisses the dialog before
     * decoding, so it closes on both success and failure.
     */
    private void getDeviceDatetime(String str) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null, str, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        device.readDataFromSlave(0x03, 0x2114, 0x03,new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int length, byte[] data) {
                mDialog.dismiss();
                decodeDataRecieve(success,data);
            }
        });
    }

    /**
     * On failure the fields keep their previous values and only a toast is shown.
     */
    private void decodeDataRecieve(boolean success, byte[] datad) {
        if (success) {
            saveDateTime(datad);
            displayDateTime();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveDateTime(byte[] datad) {
        // The year arrives as an offset from 2000, and each byte is masked with 0xff so values
        // above 127 stay positive: a first byte of 0xff gives 255 + 2000 = 2255 rather than 1999.
        // The reply must hold at least six bytes in the order year, month, day, hour, minute,
        // second.
        mYear = (datad[0] & 0xff) + 2000;
        mMonth = (datad[1] & 0xff);
        mDay = (datad[2] & 0xff);
        mHour = (datad[3] & 0xff);
        mMinute = (datad[4] & 0xff);
        mSecond = (datad[5] & 0xff);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone time is captured once here and again on refresh; it does not tick.
        mTexSysDateTime.setText(sdf.format(new Date()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            mTexSysDateTime.setText(sdf.format(new Date()));
            getDeviceDatetime(getResources().getString(R.string.activity_refreshing));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_system_datetime) {
            synchronizationDeviceDatetime();
        } else if (v.getId() == R.id.item_date) {
            setDeviceDate();
        } else if (v.getId() == R.id.item_time) {
            setDeviceTime();
        }
    }

    private void setDeviceDate() {
        // DatePickerDialog months are zero-based, so the stored one-based month is decremented;
        // zero fields fall back to fixed defaults so a zero year or day does not reach the picker.
        int year = mYear == 0 ? 2017 : mYear;
        int month = mMonth == 0 ? 0 : mMonth - 1;
        int day = mDay == 0 ? 1 : mDay;

        final DatePickerDialog d = new DatePickerDialog(BeeTimeSetActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _year, int month, int dayOfMonth) {
                if (mIsIgnoreDateSet) {
                    return;
                }
                // The picker is limited to 2000 through 2099, so subtracting 2000 leaves 0 to 99,
                // which fits in one byte.
                if (_year >= 2000) {
                    _year -= 2000;
                }
                // Four bytes starting at 0x2114: year offset, one-based month, day, and the hour
                // currently held, so a date change keeps the device's hour. E.g. the picker's
                // month index 2 is sent as month byte 3.
                byte[] dateTime = new byte[]{(byte) (_year & 0xff), (byte) ((month + 1) & 0xff), (byte) (dayOfMonth & 0xff), (byte) (mHour & 0xff)};
                Solar0x10 data3 = new Solar0x10(0x2114, dateTime);
                List<Solar0x> datas = new ArrayList<>();
                datas.add(data1);
                datas.add(data2);
                datas.add(data3);
                sendCommandSingle(datas);
            }
        }, year, month, day);

        DatePicker dp = d.getDatePicker();
        dp.setMinDate(new GregorianCalendar(2000, 0, 1).getTimeInMillis());
        dp.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        d.setCancelable(true);
        // The replacement positive button clears the ignore flag and then forwards to the dialog's
        // own click handler, which is what invokes onDateSet.
        d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsIgnoreDateSet = false;
                d.onClick(dialog, which);
            }
        });
        // Cancel sets the flag before cancelling, so any onDateSet call that follows returns
        // without sending.
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsIgnoreDateSet = true;
                dialog.cancel();
            }
        });

        d.show();
    }

    private void sendCommandSingle(List<Solar0x> datas) {
        new SolarRequest(mContext)
                .setHasDefault(true)
                .addPreCommand(data1)
                .addPreCommand(data2);

        final SolarDevice device = DeviceManager.getInstance().getDevice();

        // Cancelling the progress dialog stops the pending device request through device.cancel().
        mDialog = ProgressDialog.show(BeeTimeSetActivity.this, null, getResources().getString(R.string.activity_setting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        // The whole list is sent as one batch and answered by a single response. A successful
        // response triggers a fresh read, so the displayed date and time come from the device
        // rather than from what was sent.
        device.sendBatchCommand(datas, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean success, String data) {
                // Guarded because mDialog is shared with getDeviceDatetime.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String string;
                if (success) {
                    string = getResources().getString(R.string.activity_setting_success);
                } else{
                    string = getResources().getString(R.string.activity_setting_fail);
                }
                if (success) {
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }
                Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens a 24-hour picker that starts from the last read hour and minute.
     */
    private void setDeviceTime() {
        int hour=mHour;
        int minute=mMinute;
        final TimePickerDialog d = new TimePickerDialog(BeeTimeSetActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                if (mIgnoreTimeSet) {
                    return;
                }
                // 0x2115 holds day, hour, minute, second: the day stays, seconds are 0
                byte[] data = new byte[]{(byte) (mDay & 0xff), (byte) (hourOfDay & 0xff), (byte) (minuteOfHour & 0xff), 0};
                Solar0x10 data3 = new Solar0x10(0x2115, data);
                List<Solar0x> datas = new ArrayList<>();
                datas.add(data1);
                datas.add(data2);
                datas.add(data3);
                sendCommandSingle(datas);
            }
        }, hour, minute, true);

        // Same flag handling as the date picker: Confirm clears mIgnoreTimeSet and forwards to the
        // dialog's handler, and Cancel sets it so onTimeSet sends nothing.
        d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = false;
                d.onClick(dialog, which);
            }
        });
        d.setCancelable(true);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });
        d.show();
    }

    private void synchronizationDeviceDatetime() {
        // Asks for confirmation before overwriting the device clock; Cancel does nothing.
        new AlertDialog.Builder(this).setTitle("").setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true).setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDeviceDatetime();
                    }
                }).create().show();
    }

    private void setDeviceDatetime() {
        // Takes the phone's current local time and sends all six fields starting at 0x2114, unlike
        // the picker paths, which send only four bytes. The year goes as an offset from 2000, and
        // the zero-based Calendar.MONTH is incremented, so March, MONTH 2, is sent as 3.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // A year before 2000 is sent without the offset and then cut to one byte by the mask.
        if (year >= 2000) {
            year -= 2000;
        }
        byte[] dateTime = new byte[]{(byte) (year & 0xff), (byte) ((c.get(Calendar.MONTH) + 1) & 0xff), (byte) (c.get(Calendar.DAY_OF_MONTH) & 0xff), (byte) (c.get(Calendar.HOUR_OF_DAY) & 0xff), (byte) (c.get(Calendar.MINUTE) & 0xff), (byte) (c.get(Calendar.SECOND) & 0xff)};
        Solar0x10 data3 = new Solar0x10(0x2114, dateTime);

        List<Solar0x> datas = new ArrayList<>();
        datas.add(data1);
        datas.add(data2);
        datas.add(data3);

        sendCommandSingle(datas);
    }


}
