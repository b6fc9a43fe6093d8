/*
 * Reads the device's date and time, shows it next to the phone's own clock, and lets the user
 * write a new date, a new time, or the phone's current date and time. getDeviceDatetime reads six
 * values starting at 0x16 into mYear through mSecond, which the pickers then use as starting
 * values. Every write goes through sendCommandSingle as a one-item batch, and on success the
 * device is read again so the display follows it. mDialog always holds the most recently shown
 * progress dialog, and the two ignore flags let the pickers' negative buttons suppress their set
 * listeners.
 */
package com.lanmevia.solarassist.device.device.ea3khd.activity;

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

public class EA3KHDTimeSetActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mTexDate, mTexTime, mTexSysDateTime;
    private ProgressDialog mDialog;

    /**
     * Device date and time in display form: full year and 1-based month; a zero in year, month or
     * day gets a fallback in setDeviceDate.
     */
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
    /**
     * Locale.US fixes the digit formatting whatever the phone's language.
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
        mContext = this;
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

    private void initData() {
        initIntData();
        displayDateTime();
        getDeviceDatetime(getResources().getString(R.string.activity_loading));
    }

    private void initIntData() {
        // Placeholder values shown until the first read succeeds, and kept if it fails: year 2016
        // and 1 in every other field.
        mYear = 2016;
        mMonth = 1;
        mDay = 1;
        mHour = 1;
        mMinute = 1;
        mSecond = 1;
    }

    private void displayDateTime() {
        // Zero-padded to fixed widths, so month 1 shows as 01 and hour 9 as 09.
        String date = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mTexDate.setText(date);
        String time = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTexTime.setText(time);
    }

    private void getDeviceDatetime(String message) {
        final SolarDevice solarDevice = DeviceManager.getInstance().getDevice();
        // The progress dialog is cancelable; cancelling it asks the device to cancel the pending
        // read.
        mDialog = ProgressDialog.show(this, null, message,
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        solarDevice.cancel();
                    }
                });
        // Six values from 0x16, two bytes each, so saveDateTime expects at least 12 bytes.
        solarDevice.readDataFromSlave(0x03, 0x16, 0x06,
                new SolarDevice.OnReadDataFromSlaveListener() {
                    @Override
                    public void onDataRecieve(boolean isSuccess, int address, byte[] data) {
                        // The progress dialog is dismissed on success and failure alike, before
                        // decoding.
                        mDialog.dismiss();
                        decodeDataRecieve(isSuccess, data);
                    }
                });
    }

    private void decodeDataRecieve(boolean isSuccess, byte[] data) {
        if (isSuccess) {
            saveDateTime(data);
            displayDateTime();
        } else {
            // On failure the previously shown values stay on screen.
            Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveDateTime(byte[] data) {
        // The device holds the year as an offset from 2000, so a stored 17 becomes 2017; month,
        // day, hour, minute and second follow at offsets 2 to 10 in that order.
        mYear = 2000 + SolarByteHelper.getIntFromByte2Big(data, 0);
        mMonth = SolarByteHelper.getIntFromByte2Big(data, 2);
        mDay = SolarByteHelper.getIntFromByte2Big(data, 4);
        mHour = SolarByteHelper.getIntFromByte2Big(data, 6);
        mMinute = SolarByteHelper.getIntFromByte2Big(data, 8);
        mSecond = SolarByteHelper.getIntFromByte2Big(data, 10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume and on the refresh item, so the phone time is a snapshot, not
        // a running clock.
        mTexSysDateTime.setText(sdf.format(new Date()));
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
            mTexSysDateTime.setText(sdf.format(new Date()));
            getDeviceDatetime(getResources().getString(R.string.activity_refreshing));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_system_datetime) {
            synchronizationDeviceDatetime();
        } else if (view.getId() == R.id.item_date) {
            setDeviceDate();
        } else if (view.getId() == R.id.item_time) {
            setDeviceTime();
        }
    }

    /**
     * Set by the negative button and cleared by the positive one; while set, onDateSet returns
     * without writing anything.
     */
    private boolean mIsIgnoreDateSet = false;

    private void setDeviceDate() {
        // DatePickerDialog takes a zero-based month, so stored month 7 becomes 6; zero values fall
        // back to 2017, month index 0 and day 1 so the picker gets a usable start.
        int y = (mYear == 0) ? 2017 : mYear;
        int m = (mMonth == 0) ? 0 : (mMonth - 1);
        int d = (mDay == 0) ? 1 : mDay;

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                if (mIsIgnoreDateSet) {
                    return;
                }

                // Undo the zero-based month, then turn the year into an offset from 2000; the 2000
                // to 2099 limits set below keep it in 0 to 99, so 2031 becomes 31.
                month++;
                if (year >= 2000) {
                    year -= 2000;
                }
                // Each value goes out as two bytes, a zero high byte then the low byte, the same
                // layout saveDateTime reads.
                byte[] param = new byte[]{
                        0, (byte) (year & 0xff),
                        0, (byte) (month & 0xff),
                        0, (byte) (dayOfMonth & 0xff),
                };
                // The param holds only year, month and day, written starting at 0x16.
                Solar0x10 cmd = new Solar0x10(0x16, param);
                List<Solar0x> data = new ArrayList<>();
                data.add(cmd);
                sendCommandSingle(data);
            }
        }, y, m, d);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // GregorianCalendar months are zero-based, so 0 and 11 are January and December.
        datePicker.setMinDate(new GregorianCalendar(2000, 0, 1).getTimeInMillis());
        datePicker.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());

        datePickerDialog.setCancelable(true);
        // The positive button clears the ignore flag before forwarding to the dialog's own click
        // handling, which is what delivers onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mIsIgnoreDateSet = false;
                        datePickerDialog.onClick(dialogInterface, i);
                    }
                });
        // The negative button sets the flag before cancelling, so an onDateSet call arriving on
        // cancel writes nothing.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mIsIgnoreDateSet = true;
                        dialogInterface.cancel();
                    }
                });

        datePickerDialog.show();
    }

    private void sendCommandSingle(List<Solar0x> data) {
        final SolarDevice solarDevice = DeviceManager.getInstance().getDevice();
        // Replaces mDialog, so the response handler dismisses this dialog; cancelling it asks the
        // device to cancel the batch.
        mDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.activity_setting), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        solarDevice.cancel();
                    }
                }
        );

        solarDevice.sendBatchCommand(data, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, String data) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                String stringResult = isSuccess ?
                        getResources().getString(R.string.activity_setting_success) :
                        getResources().getString(R.string.activity_setting_fail);
                // On success the date and time are read again, which opens a new progress dialog
                // while the toast shows.
                if (isSuccess) {
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }

                Toast.makeText(mContext, stringResult, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same role as mIsIgnoreDateSet, for the time picker.
     */
    private boolean mIgnoreTimeSet = false;

    private void setDeviceTime() {
        int h = mHour;
        int m = mMinute;

        // Opened in 24-hour mode at the last read hour and minute.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (mIgnoreTimeSet) {
                    return;
                }

                // Seconds are always written as 0, so a set time starts at the top of the chosen
                // minute.
                byte[] param = new byte[]{
                        0, (byte) (hour & 0xff),
                        0, (byte) (minute & 0xff),
                        0, (byte) (0 & 0xff),
                };

                // 0x19 is 0x16 plus three values, the fourth of the six read in getDeviceDatetime,
                // the hour; so this writes hour, minute and second and not the date.
                Solar0x10 cmd = new Solar0x10(0x19, param);
                List<Solar0x> data = new ArrayList<>();
                data.add(cmd);
                sendCommandSingle(data);
            }
        }, h, m, true);

        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mIgnoreTimeSet = false;
                        timePickerDialog.onClick(dialogInterface, i);
                    }
                });
        timePickerDialog.setCancelable(true);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mIgnoreTimeSet = true;
                dialogInterface.cancel();
            }
        });
        timePickerDialog.show();
    }

    private void synchronizationDeviceDatetime() {
        // Asks for confirmation before overwriting the device clock with the phone's.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setDeviceDatetime();
                    }
                })
                .create().show();
    }

    private void setDeviceDatetime() {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; the six values go out from 0x16 in the same
        // order getDeviceDatetime reads them.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int mi = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        // Offset from 2000 as in onDateSet, so 2031 becomes 31; only the low byte of each value is
        // sent.
        if (y >= 2000) {
            y -= 2000;
        }
        byte[] param = new byte[]{
                0, (byte) (y & 0xff),
                0, (byte) (m & 0xff),
                0, (byte) (d & 0xff),
                0, (byte) (h & 0xff),
                0, (byte) (mi & 0xff),
                0, (byte) (s & 0xff),
        };

        Solar0x10 cmd = new Solar0x10(0x16, param);
        List<Solar0x> data = new ArrayList<>();
        data.add(cmd);
        sendCommandSingle(data);
    }
}
