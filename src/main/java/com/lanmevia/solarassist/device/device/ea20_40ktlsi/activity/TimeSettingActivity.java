/*
 * Reads and sets the clock of the connected solar device. On creation and on refresh,
 * getDeviceDatetime reads six two-byte values starting at address 400 into the mYear to mSecond
 * fields and shows them. The date and time rows open pickers seeded from those fields, and the
 * system row copies the phone's clock. Every write sends a Solar0x06 of 60159 to 508, then
 * Solar0x10 data at 400 for the date or 403 for the time. A successful write re-reads the device,
 * so the screen shows what the device now holds.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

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

/**
 * Handles clicks on its three setting rows itself; setupView registers this activity as their
 * listener and onClick routes by view id.
 */
public class TimeSettingActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView mDateView;
    private TextView mTimeView;
    private TextView mSysDatetimeView;
    /**
     * Device clock values as last read. mMonth is 1-based (1 to 12), unlike Calendar and
     * DatePicker months, so it is converted wherever it meets them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Shared by every device call: each call replaces it with a new cancelable dialog, and that
     * call's callback dismisses whatever mDialog holds then.
     */
    private ProgressDialog mDialog;

    /**
     * Set true by a picker's Cancel button and false by its Confirm button. The set listeners
     * return early while the flag is true, so Cancel never sends a command.
     */
    private boolean mIgnoreTimeSet = false;
    private boolean mIgnoreDateSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting_time);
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
        // Shown as 2016-01-01 01:01:01 until the first read succeeds. If the read fails, these
        // values stay and also seed the pickers.
        mYear = 2016;
        mMonth = 1;
        mDay = 1;
        mHour = 1;
        mMinute = 1;
        mSecond = 1;
        displayDateTime();
        // The device is read at once, so the rows show its clock rather than the initial values.
        getDeviceDatetime(getResources().getString(R.string.activity_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the phone's clock as of this resume. It does not tick, so it goes stale while the
        // screen stays open.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        mSysDatetimeView.setText(format.format(new Date()));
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
            // Re-reads the device clock with a refreshing message instead of the loading one.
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

    private void displayDateTime() {
        // Locale.US keeps the digits ASCII whatever the phone locale is; year 2024, month 3 and
        // day 7 give "2024-03-07".
        String date = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mDateView.setText(date);
        String time = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTimeView.setText(time);
    }

    /**
     * Asks for confirmation first, because the write overwrites the device clock with the phone's.
     * Cancel closes the dialog without writing.
     */
    private void synchronizationDeviceDatetime() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDeviceDatetime();
                    }
                })
                .create();
        dialog.show();
    }

    private void setDeviceDatetime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the month + 1 when the bytes are built below.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Three values of two bytes each, high byte first. Year 2024 becomes 0x07, 0xE8, March
        // (MONTH 2) becomes 0, 3, and the 9th becomes 0, 9. Month and day always have a zero high
        // byte.
        byte[] bYearAndMonth = new byte[]{
                (byte) ((year >> 8) & 0xff),
                (byte) (year & 0xff),
                0,
                (byte) ((month + 1) & 0xff),
                0,
                (byte) (day & 0xff)
        };
        // Hour, minute and second use the same two-byte layout and go to 403, which is the fourth
        // value after 400. This matches the order that getDeviceDatetime parses.
        byte[] bTime = new byte[]{
                0, (byte) (hour & 0xff),
                0, (byte) (minute & 0xff),
                0, (byte) (second & 0xff)
        };
        // The same 508/60159 write precedes the data write in every setter here. Both are sent as
        // one batch before the time.
        Solar0x06 command0 = new Solar0x06(508, 60159);
        Solar0x10 command1 = new Solar0x10(400, bYearAndMonth);
        List<Solar0x> commands = new ArrayList<>();
        commands.add(command0);
        commands.add(command1);
        // the time registers are written after the date batch succeeds
        sendCommandWithNext(commands, bTime);
    }

    private void setDeviceDate() {
        // Zero fallbacks keep the picker inside its range. A year of 0 opens at 2015, the minimum
        // date set below, and a day of 0 opens at 1.
        int year = mYear == 0 ? 2015 : mYear;
        // Converts the 1-based stored month to the picker's 0-based month: 3 (March) becomes 2.
        int month = mMonth == 0 ? 0 : mMonth - 1;
        int day = mDay == 0 ? 1 : mDay;
        final DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (mIgnoreDateSet)
                    return;
                // The picker reports a 0-based month, so +1 again yields the value the device
                // stores.
                byte[] bYearAndMonth = new byte[]{
                        (byte) ((year >> 8) & 0xff),
                        (byte) (year & 0xff),
                        0,
                        (byte) ((month + 1) & 0xff),
                        0,
                        (byte) (dayOfMonth & 0xff)
                };
                Solar0x06 command0 = new Solar0x06(508, 60159);
                Solar0x10 command1 = new Solar0x10(400, bYearAndMonth);
                List<Solar0x> commands = new ArrayList<>();
                commands.add(command0);
                commands.add(command1);
                sendCommandSingle(commands);
            }
        }, year, month, day);
        DatePicker datePicker = dpd.getDatePicker();
        // Limits the choice to 2015-01-01 through 2099-12-31. The upper year fits easily in the
        // two year bytes.
        datePicker.setMinDate(new GregorianCalendar(2015, 0, 1).getTimeInMillis());
        datePicker.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        dpd.setCancelable(true);
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreDateSet = false;
                // Forwarding to the dialog's own click handling makes it call onDateSet with the
                // picker's current values, now that the flag is cleared.
                dpd.onClick(dialog, which);
            }
        });
        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreDateSet = true;
                // The flag is set before cancelling, so the set listener sends nothing if it is
                // invoked.
                dialog.cancel();
            }
        });
        dpd.show();
    }

    private void setDeviceTime() {
        // Unlike the date picker, there is no zero fallback. The stored seconds are not offered
        // because the picker has none.
        int hour = mHour;
        int minute = mMinute;
        final TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (mIgnoreTimeSet)
                    return;
                // Seconds are always written as 0, so picking 14:30 sets the device to 14:30:00.
                byte[] bTime = new byte[]{
                        0, (byte) (hourOfDay & 0xff),
                        0, (byte) (minute & 0xff),
                        0, (byte) 0
                };
                Solar0x06 command0 = new Solar0x06(508, 60159);
                Solar0x10 command1 = new Solar0x10(403, bTime);
                List<Solar0x> commands = new ArrayList<>();
                commands.add(command0);
                commands.add(command1);
                sendCommandSingle(commands);
            }
        }, hour, minute, true);
        tpd.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = false;
                tpd.onClick(dialog, which);
            }
        });
        tpd.setCancelable(true);
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });
        tpd.show();
    }

    /**
     * Sends the whole list as one batch under a progress dialog. Cancelling the dialog calls
     * device.cancel().
     */
    private void sendCommandSingle(List<Solar0x> solar0xes) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null, getResources().getString(R.string.activity_setting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        device.sendBatchCommand(solar0xes, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean isSuccessful, String msg) {
                // Dismisses first so the success path's read can show its own dialog. A failed
                // write leaves the displayed values as they were.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String result = isSuccessful ? getResources().getString(R.string.activity_setting_success) : getResources().getString(R.string.activity_setting_fail);
                if (isSuccessful) {
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Two-stage write: the batch goes first, and data is sent to 403 only if the batch succeeds.
     * One progress dialog stays up across both stages.
     */
    private void sendCommandWithNext(List<Solar0x> solar0xes, final byte[] data) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null, getResources().getString(R.string.activity_setting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        device.sendBatchCommand(solar0xes, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean isSuccessful, String msg) {
                // This nested callback shadows isSuccessful and msg with the time write's own
                // result.
                if (isSuccessful) {
                    Solar0x10 solar0x10 = new Solar0x10(403, data);
                    device.sendCommand(solar0x10, new SolarDevice.OnSolarCommandResponseListener() {
                        @Override
                        public void onResponse(boolean isSuccessful, String msg) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            String result = isSuccessful ? getResources().getString(R.string.activity_setting_success) : getResources().getString(R.string.activity_setting_fail);
                            if (isSuccessful) {
                                getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                            }
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    String result = getResources().getString(R.string.activity_setting_fail);
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows loadingText in a cancelable progress dialog while the read is in flight. Cancelling it
     * calls device.cancel().
     */
    private void getDeviceDatetime(String loadingText) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null, loadingText, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        // Passes 3, start address 400 and count 6. The reply is then indexed as twelve bytes, two
        // per value in the write layout.
        device.readDataFromSlave(
                3,
                400,
                6,
                new SolarDevice.OnReadDataFromSlaveListener() {
                    @Override
                    public void onDataRecieve(boolean isSuccessful, int slaveAddress, byte[] dataArray) {
                        // No null check is needed because mDialog was assigned just above. A later
                        // call may have replaced it by the time the reply arrives.
                        mDialog.dismiss();
                        if (!isSuccessful) {
                            String msg = getResources().getString(R.string.activity_read_failed);
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // Year joins both bytes: 0x07 and 0xE8 give 7 << 8 | 232 = 2024. The
                            // other fields take only the low byte of their pair, indices 3, 5, 7,
                            // 9 and 11.
                            mYear = (dataArray[0] & 0xff) << 8 | (dataArray[1] & 0xff);
                            mMonth = (dataArray[3] & 0xff);
                            mDay = (dataArray[5] & 0xff);
                            mHour = (dataArray[7] & 0xff);
                            mMinute = (dataArray[9] & 0xff);
                            mSecond = (dataArray[11] & 0xff);
                            displayDateTime();
                        }
                    }
                }
        );
    }
}
