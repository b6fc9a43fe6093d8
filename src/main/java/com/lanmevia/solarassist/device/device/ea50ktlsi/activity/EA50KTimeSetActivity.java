/*
 * Reads and sets the inverter's clock. On open it shows placeholder values and reads the device
 * date and time. The user can then copy the phone's current time to the device, or pick a date or
 * a time separately in platform picker dialogs. Every write is a two-command batch sent through
 * sendCommandSingle, which shows a cancelable progress dialog and, after a successful write, reads
 * the clock again so the display follows the device. The mYear to mSecond fields hold the last
 * values read; they also seed the pickers and supply the parts that a partial write sends back
 * unchanged.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import com.lanmevia.solarassist.device.solar.Solar0x06;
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

public class EA50KTimeSetActivity extends EBaseActivity implements View.OnClickListener {
    private Context mContext;
    private TextView mDateView;
    private TextView mTimeView;
    /**
     * Device clock as last read: mYear is the full year (2000 plus the stored byte) and mMonth
     * counts from 1, as the device stores it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    private ProgressDialog mDialog;
    private TextView mSysDatetimeView;

    /**
     * Formats the phone's own clock for mSysDatetimeView; Locale.US keeps the digits in ASCII.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ea50kktlsi_timesetting);

        setupView();
        setupData();
    }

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

    private void setupData() {
        // Placeholders shown until getDeviceDatetime returns, displayed as 2016-01-01 and
        // 01:01:01; they also remain as picker defaults if the read fails.
        mYear = 2016;
        mMonth = 1;
        mDay = 1;
        mHour = 1;
        mMinute = 1;
        mSecond = 1;

        displayDateTime();

        String des = getResources().getString(R.string.activity_loading);
        getDeviceDatetime(des);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone time is a snapshot, so it is refreshed each time the screen returns to the
        // foreground and again on menu refresh.
        mSysDatetimeView.setText(sdf.format(new Date()));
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
            mSysDatetimeView.setText(sdf.format(new Date()));//系统时间刷新
            String des = getResources().getString(R.string.activity_refreshing);
            getDeviceDatetime(des);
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

    /**
     * Set by the Cancel button and cleared by Confirm, so onTimeSet sends nothing when the dialog
     * is closed through Cancel, even if the picker still reports a time.
     */
    private boolean mIgnoreTimeSet = false;

    private void setDeviceTime() {
        // The picker opens at the last hour and minute read from the device.
        final int hour = mHour;
        final int minute = mMinute;
        // register 0x0119 starts with the day, so the stored day is written back unchanged
        final int day = mDay == 0 ? 1 : mDay;

        final TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour1, int minute1) {
                if (mIgnoreTimeSet)
                    return;

                // Written from 0x0119 in the order day, hour, minute, second. The six-byte write
                // in setDeviceDatetime puts year and month at 0x0118, so this write starts two
                // bytes later, and the second is set to 0.
                byte[] data = new byte[4];
                data[0] = (byte) (day & 0xFF);
                data[1] = (byte) (hour1 & 0xFF);
                data[2] = (byte) (minute1 & 0xFF);
                data[3] = (byte) (0x00 & 0xFF);

                // The write at 0x01FC comes first in the list and the clock registers second, the
                // same pairing used by every clock write here.
                Solar0x06 s06 = new Solar0x06(0x01FC, 0xEAFF);
                Solar0x10 s10 = new Solar0x10(0x0119, data);

                List<Solar0x> list = new ArrayList<>();
                list.add(s06);
                list.add(s10);

                sendCommandSingle(list);
            }
        }, hour, minute, true);
        // Confirm clears the flag and then forwards to the dialog's own onClick, which is what
        // invokes the OnTimeSetListener above.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                mIgnoreTimeSet = false;
                dialog.onClick(dialog1, which);
            }
        });

        dialog.setCancelable(true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel marks the pending result as ignored before closing, so no write reaches
                // the device.
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private boolean mIgnoreDateSet = false;

    private void setDeviceDate() {
        // Picker defaults when a field is 0 are year 2017, January and day 1. mMonth is 1-based,
        // so a stored 3 opens the picker on March (index 2).
        int defYear = mYear == 0 ? 2017 : mYear;
        int defMonth = mMonth == 0 ? 0 : mMonth - 1;
        int defDay = mDay == 0 ? 1 : mDay;
        final int defHour = mHour;

        final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (mIgnoreDateSet)
                    return;

                // DatePicker months start at 0 and the device's at 1, so choosing March gives 2
                // here and 3 in the written byte.
                monthOfYear += 1;

                // The year goes out as an offset from 2000, so 2025 becomes 25; the picker's
                // bounds of 2015 to 2099 keep it between 15 and 99.
                int y = year;
                if (year >= 2000) {
                    y = year - 2000;
                }

                y = y & 0xFF;

                byte[] data = new byte[4];
                data[0] = (byte) (y & 0xFF);
                data[1] = (byte) (monthOfYear & 0xFF);
                data[2] = (byte) (dayOfMonth & 0xFF);
                // Four bytes from 0x0118: year, month, day, and the hour as last read, so only the
                // date changes while the stored hour is written back.
                data[3] = (byte) (defHour & 0xFF);

                Solar0x06 s06 = new Solar0x06(0x01FC, 0xEAFF);
                Solar0x10 s10 = new Solar0x10(0x0118, data);

                List<Solar0x> list = new ArrayList<>();
                list.add(s06);
                list.add(s10);

                sendCommandSingle(list);
            }
        }, defYear, defMonth, defDay);

        DatePicker dp = dialog.getDatePicker();
        // GregorianCalendar months are 0-based, so these bounds are 1 January 2015 and 31 December
        // 2099.
        dp.setMinDate(new GregorianCalendar(2015, 0, 1).getTimeInMillis());
        dp.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        dialog.setCancelable(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                mIgnoreDateSet = false;
                dialog.onClick(dialog1, which);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreDateSet = true;
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void displayDateTime() {
        // The month is printed as stored, 1-based, matching how the device returns it.
        String dateString = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mDateView.setText(dateString);

        String timeString = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTimeView.setText(timeString);
    }

    private void synchronizationDeviceDatetime() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("");
        adb.setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata));
        adb.setCancelable(true);
        adb.setNegativeButton(getResources().getString(R.string.cancel), null);
        // Only Confirm triggers setDeviceDatetime; Cancel and back dismiss the dialog without
        // writing.
        adb.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDeviceDatetime();
            }
        });
        adb.create().show();
    }

    // 设置逆变器时间为手机当前时间
    private void setDeviceDatetime() {
        // 获取系统时间
        Calendar calendar = Calendar.getInstance();
        // Same year encoding as setDeviceDate, so 2024 becomes 24 before masking.
        int y = calendar.get(Calendar.YEAR);
        if (y >= 2000) {
            y = y - 2000;
        }
        y = y & 0xFF;

        // Six bytes from 0x0118: year, month (Calendar.MONTH plus 1), day, hour of day, minute,
        // second, so the whole clock is replaced in one write.
        byte[] data = new byte[6];
        data[0] = (byte) (y & 0xFF);
        data[1] = (byte) ((calendar.get(Calendar.MONTH) + 1) & 0xFF);
        data[2] = (byte) (calendar.get(Calendar.DAY_OF_MONTH) & 0xFF);
        data[3] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF);
        data[4] = (byte) (calendar.get(Calendar.MINUTE) & 0xFF);
        data[5] = (byte) (calendar.get(Calendar.SECOND) & 0xFF);

        Solar0x06 s06 = new Solar0x06(0x01FC, 0xEAFF);
        Solar0x10 s10 = new Solar0x10(0x0118, data);

        List<Solar0x> list = new ArrayList<>();
        list.add(s06);
        list.add(s10);

        sendCommandSingle(list);
    }

    @SuppressWarnings("Deprecation")
    private void sendCommandSingle(List<Solar0x> list) {
        // device is final so the cancel listener can call cancel on the same device that is
        // running the batch.
        final SolarDevice device = DeviceManager.getInstance().getDevice();

        // The progress dialog is cancelable, and cancelling it calls device.cancel. mDialog is
        // reassigned both here and in getDeviceDatetime.
        mDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.activity_setting),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        device.cancel();
                    }
                });

        device.sendBatchCommand(list, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean success, String msg) {
                // The dialog is dismissed before any re-read, because getDeviceDatetime replaces
                // mDialog with a new progress dialog.
                if (mDialog != null)
                    mDialog.dismiss();

                Resources resources = getResources();
                String des = success ? resources
                        .getString(R.string.activity_setting_success) :
                        resources
                                .getString(R.string.activity_setting_fail);

                // After a successful write the clock is read back so the shown values reflect what
                // the device now holds; on failure the old values stay.
                if (success) {
                    String gettime = getResources().getString(R.string.activity_gettime);
                    getDeviceDatetime(gettime);
                }

                Toast.makeText(mContext, des, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressWarnings("Deprecation")
    private void getDeviceDatetime(String dialogMsg) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();

        mDialog = ProgressDialog.show(this, null,
                dialogMsg,
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        device.cancel();
                    }
                });

        // The reply is decoded as six single-byte fields in the order year, month, day, hour,
        // minute, second, the same layout the writes use.
        device.readDataFromSlave(3, 0x0118, 3, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int actualLength, byte[] data) {
                mDialog.dismiss();

                if (success) {
                    // The byte is at most 255, so this branch adds 2000, turning a stored 24 into
                    // 2024.
                    int year = data[0] & 0xFF;
                    if (year < 2000) {
                        year = 2000 + year;
                        mYear = year;
                    } else {
                        mYear = data[0] & 0xFF;
                    }
                    mMonth = data[1] & 0xFF;
                    mDay = data[2] & 0xFF;
                    mHour = data[3] & 0xFF;
                    mMinute = data[4] & 0xFF;
                    mSecond = data[5] & 0xFF;

                    displayDateTime();

                } else {
                    // On failure the fields keep their previous values, so the pickers still open
                    // at those.
                    Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
