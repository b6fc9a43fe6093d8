/*
 * Shows one device's alerts for a single chosen day as a list that pages ten entries at a time,
 * with pull-to-refresh and load-more. The device id comes from the launching intent, and the day
 * starts as today. The left and right arrows and the date picker move mChooseDate; an accepted
 * change reformats it into the shared yyyy-MM-dd string and reloads page 1. Two callbacks fill
 * mDataList, the list the adapter shows: mAlertCallback replaces it with page 1 and resets the
 * page counter, while mAlertLoadBack appends the next page and steps the counter back when a load
 * brings nothing.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.history;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutActivity;
import com.lanmevia.solarcloud.data.bean.JsonAlertPageList;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.feature.station.exhibition.AlertListAdapter;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.DateFormatUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Call;

public class DeviceAlertHistoryActivity extends BaseNetLayoutActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * One-based number of the last page loaded; only load-more raises it, and the page-1 callback
     * sets it back to 1.
     */
    private int index = 1;
    private int mDeviceId;
    /**
     * The adapter holds this same list, so each callback changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<JsonAlertPageList.AlertPage.AlertDetail> mDataList;
    private AlertListAdapter mAlertAdapter;
    private RefreshLayout mSwipeRL;
    private TextView mTexChooseTime;
    /**
     * Selected day; it keeps the time of day from when it was created, which the right-arrow check
     * relies on.
     */
    private Calendar mChooseDate;
    /**
     * Formatted day sent with every request, including refresh and retry, so it must be updated
     * before any of them run.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        // initIntentExtraData has already shown a toast and called finish, so no request is made
        // without a device id.
        if (mDeviceId == -1) {
            return;
        }
        initData();
    }

    private void initData() {
        // Lets the empty and network-error views retry page 1 for the current day.
        setStubViewListener(mStubViewListener);
        mChooseDate = Calendar.getInstance();
        date = DateFormatUtil.DateToFormatString("yyyy-MM-dd", mChooseDate);
        getDeviceHistoryData();
    }

    private void initView() {
        initIntentExtraData();
        initToolBar();
        initTextView();
        initOnClickView();
        initSwipeRefreshLayout();
        initListView();
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (RefreshLayout) findViewById(R.id.alert_list_swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        // Pull-to-refresh reloads page 1 through mAlertCallback, which replaces the list rather
        // than appending to it.
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SolarAPI.getDevicePageHisoryAlert(1, 10, mDeviceId,date, mAlertCallback);
            }
        });
        mSwipeRL.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page number is raised before the request; mAlertLoadBack lowers it again if
                // the page fails or comes back empty, so the same page can be tried again.
                index++;
                SolarAPI.getDevicePageHisoryAlert(index, 10, mDeviceId,date, mAlertLoadBack);
            }
        });
    }

    private void initListView() {
        mDataList = new ArrayList<>();
        ListView mAlertListView = (ListView) findViewById(R.id.alert_device_listview);
        mAlertAdapter = new AlertListAdapter(mContext, mDataList);
        mAlertListView.setAdapter(mAlertAdapter);
    }

    private void initTextView() {
        mTexChooseTime = (TextView) findViewById(R.id.date);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_alert_history;
    }

    private void initIntentExtraData() {
        // A missing extra gives -1, which onCreate also checks before loading.
        mDeviceId = getIntent().getIntExtra("device_id", -1);
        if (mDeviceId == -1) {
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void initOnClickView() {
        findViewById(R.id.linear_left).setOnClickListener(this);
        findViewById(R.id.linear_right).setOnClickListener(this);
        findViewById(R.id.date).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linear_left) {
            clickLeft();
        } else if (id == R.id.linear_right) {
            clickRight();
        } else if (id == R.id.date) {
            showTimePicker();
        }
    }

    private void clickLeft() {
        // Calendar.add handles month and year rollover, so going back from 1 March gives the last
        // day of February.
        mChooseDate.add(Calendar.DATE, -1);
        getDeviceHistoryData();
    }

    private void clickRight() {
        mChooseDate.add(Calendar.DATE, 1);
        // The check compares instants, not dates. For example, if the day was chosen at 10:00
        // today and it is now 10:05, tomorrow at 10:00 is later than now, so the step is undone
        // and nothing is loaded.
        if (Calendar.getInstance().getTime().getTime() < mChooseDate.getTime().getTime()) {
            showToastShort(R.string.invalid_time_period);
            mChooseDate.add(Calendar.DATE, -1);
        } else {
            getDeviceHistoryData();
        }
    }

    private void showTimePicker() {
        int year = mChooseDate.get(Calendar.YEAR);
        int month = mChooseDate.get(Calendar.MONTH);
        int day = mChooseDate.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int Year, int Month, int Day) {
                // The picker's month is zero-based, so one is added before the check;
                // Calendar.MONTH below takes the zero-based value as it is.
                if (DateFormatUtil.isOverDate(Year, Month + 1, Day)) {
                    showToastShort(R.string.choose_invalid_time);
                } else {
                    String date = Year + "-" + Month + "-" + Day;
                    mTexChooseTime.setText(date);
                    mChooseDate.set(Calendar.YEAR, Year);
                    mChooseDate.set(Calendar.MONTH, Month);
                    mChooseDate.set(Calendar.DATE, Day);
                    getDeviceHistoryData();
                }
            }

        }, year, month, day);

        DatePicker datePicker = dialog.getDatePicker();
        // GregorianCalendar months are zero-based, so month 0 makes the earliest selectable day 1
        // January 2018.
        GregorianCalendar calendar = new GregorianCalendar(2018, 0, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        // Midnight of today, so the picker allows today but no later day.
        GregorianCalendar calendar2 = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
        datePicker.setMaxDate(calendar2.getTimeInMillis());
        dialog.setCancelable(true);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                // Passing the click on to the dialog's own handler is what makes it deliver the
                // chosen date to onDateSet.
                dialog.onClick(dialog1, which);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setTitle(getString(R.string.set_check_date));
        dialog.show();
    }

    private void getDeviceHistoryData() {
        // Rebuilding the string here keeps the label, the shared date and the request in step with
        // mChooseDate.
        date = DateFormatUtil.DateToFormatString("yyyy-MM-dd", mChooseDate);
        mTexChooseTime.setText(date);
        // Always page 1 through mAlertCallback, so a new day replaces the list and the page
        // counter is reset to 1.
        SolarAPI.getDevicePageHisoryAlert(1, 10, mDeviceId,date, mAlertCallback);
    }

    private final BaseNetLayoutActivity.StubViewListener mStubViewListener = new BaseNetLayoutActivity.StubViewListener() {
        @Override
        public void onEmptyView() {
            SolarAPI.getDevicePageHisoryAlert(1, 10, mDeviceId, date,mAlertCallback);
        }

        @Override
        public void onNetErrorView() {
            SolarAPI.getDevicePageHisoryAlert(1, 10, mDeviceId,date, mAlertCallback);
        }
    };

    private final StringCallback mAlertLoadBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            // The counter never drops below 1, which keeps the next load-more at page 2 or later.
            if (index > 1) index -= 1;
            // The error view is shown only when the list is empty; rows that are already loaded
            // stay visible.
            if (mDataList.isEmpty()) showNetErrorView(mSwipeRL,R.id.alert_list_network_error);
        }
        @Override
        public void onResponse(String response, int id) {
            JsonAlertPageList result = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, result)) {
                // A successful response with no entries means there are no more pages, so the
                // counter is stepped back and a toast is shown instead.
                if (result.data.alertData != null && result.data.alertData.size() > 0) {
                    showNormalView(mSwipeRL);
                    mDataList.addAll(result.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                }else {
                    if (index > 1) index -= 1;
                    showToastShort(R.string.not_more_data);
                }
            } else {
                // The counter is stepped back whenever the response fails, so the next load-more
                // asks for the same page again.
                if (index > 1) index -= 1;
                if (result != null) {
                    if (result.status == NetWorkResult.INVALID_DATA) {
                        showToastShort(R.string.not_more_data);
                    }
                }
            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after both success and error, so the load-more indicator always stops.
            mSwipeRL.setLoading(false);
        }
    };
    private final StringCallback mAlertCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            showNetErrorView(mSwipeRL,R.id.alert_list_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonAlertPageList result = GsonUtils.toBean(JsonAlertPageList.class, response);
            if (checkResponseState(mContext, result)) {
                if (result.data.alertData != null && result.data.alertData.size() > 0) {
                    showNormalView(mSwipeRL);
                    // The old rows are cleared only when new ones arrive; on an empty result the
                    // empty view covers them instead.
                    mDataList.clear();
                    mDataList.addAll(result.data.alertData);
                    mAlertAdapter.notifyDataSetChanged();
                } else {
                   showEmptyView(mSwipeRL,R.id.alert_list_empty);
                }
            } else {
                if (result != null) {
                    if (result.status == NetWorkResult.INVALID_DATA) {
                        // An INVALID_DATA status is shown as an empty day, not as an error.
                        showEmptyView(mSwipeRL,R.id.alert_list_empty);
                    }
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mSwipeRL.setRefreshing(false);
            // Reset after every page-1 request, whether it succeeded or failed, so load-more
            // continues from page 2 of the current result.
            index = 1;
        }
    };
}
