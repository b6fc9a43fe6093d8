/*
 * Drives the station chart screen. It tracks a chart type and a chosen date, turns radio clicks,
 * arrow clicks and date-picker picks into a fetch on ChartModel, and renders the result through
 * the view. Each click method first resets or moves mChooseDate, then refreshes the date label,
 * then starts the fetch for mCurrentType. Two NetworkCallback fields receive the model's replies:
 * each checks that the model holds data, asks it for chart JSON, and tells an attached view to
 * draw it or clear the chart. Both callbacks also dismiss the progress dialog when the request
 * ends.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;

import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BasePresenter;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.util.DateFormatUtil;

import java.util.Calendar;

public class ChartPresenter extends BasePresenter<StationChartContract.View> implements
        StationChartContract.Presenter<StationChartContract.View> {

    /**
     * 按天
     */
    private static final String TYPE_DAY = "type_day";
    /**
     * 按月
     */
    public static final String TYPE_MONTH = "type_month";
    /**
     * 按年
     */
    public static final String TYPE_YEAR = "type_year";
    /**
     * 所有
     */
    public static final String TYPE_ALL = "type_all";
    /**
     * 图表model
     */
    private StationChartContract.Model mModel;
    /**
     * 当前选择时间
     */
    private Calendar mChooseDate;
    /**
     * 当前选择的类型
     */
    private String mCurrentType;
    /**
     * 防止加载旋转提示框刷新
     */
    private boolean isFirst = true;
    /**
     * 折线图请求回调
     */
    private NetworkCallback mLineCallback = new NetworkCallback() {

        @Override
        public void onError() {
            // Only shows a toast; the dialog is hidden by onAfter.
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int responseCode, String message) {
            // responseCode is ignored. Any reply, an error status included, is judged only by
            // whether the model's stored day data has entries.
            if (mModel.checkLineChartDataNotNull()) {
                String data = mModel.getLineChartResponse();
                if (isViewAttach()) {
                    mViewRef.get().drawLineChart(data);
                }
            } else {
                if (isViewAttach()) {
                    mViewRef.get().clearChart();
                }
            }

        }

        @Override
        public void onAfter() {
            if (isViewAttach()) {
                mViewRef.get().dismissPDialog();
            }
        }
    };
    /**
     * 柱状图请求回调
     */
    private NetworkCallback mBarCallback = new NetworkCallback() {

        @Override
        public void onError() {
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int responseCode, String message) {
            // mCurrentType is read when the reply arrives, so the bars are labelled with whatever
            // type is current at that moment.
            if (mModel.checkBarChartDataNotNull()) {
                String data = mModel.getBarChartResponse(mCurrentType);
                if (isViewAttach()) {
                    mViewRef.get().drawBarChart(data);
                }
            } else {
                if (isViewAttach()) {
                    mViewRef.get().clearChart();
                }
            }
        }

        @Override
        public void onAfter() {
            if (isViewAttach()) {
                mViewRef.get().dismissPDialog();
            }
        }
    };

    /**
     * Starts in day mode at the current instant. No fetch happens until a click or a
     * getDateLineData call.
     */
    public ChartPresenter(int stationId) {
        super();
        mModel = new ChartModel(stationId);
        refreshCurrentDate();
        refreshType(TYPE_DAY);
    }

    private void refreshType(String type) {
        this.mCurrentType = type;
    }

    private void refreshCurrentDate() {
        mChooseDate = Calendar.getInstance();
    }

    /**
     * 设置时间文本控件显示
     */
    @Override
    public void setTimeText() {
        String dateFormat;
        // Day mode shows a full date and month mode shows year and month. Year, all and any other
        // type show the year alone.
        switch (mCurrentType) {
            case TYPE_DAY:
                dateFormat = "yyyy-MM-dd";
                break;
            case TYPE_MONTH:
                dateFormat = "yyyy-MM";
                break;
            case TYPE_YEAR:
                dateFormat = "yyyy";
                break;
            case TYPE_ALL:
                dateFormat = "yyyy";
                break;
            default:
                dateFormat = "yyyy";
                break;
        }
        String dateString = DateFormatUtil.DateToFormatString(dateFormat, mChooseDate);
        if (isViewAttach()) {
            mViewRef.get().setTimeText(dateString);
        }
    }

    /**
     * 按天获得显示图表数据
     */
    @Override
    public void getDateLineData() {
        // The first day fetch skips the progress dialog; later ones show it, and the line
        // callback's onAfter hides it.
        if (!isFirst) {
            mViewRef.get().showPDialog();
        }
        isFirst = false;

        mModel.getDateLineData(mChooseDate, mLineCallback);
    }

    /**
     * 按月获得图表数据
     */
    @Override
    public void getMonthBarData() {
        // Unlike the day fetch, a bar fetch shows the dialog every time.
        mViewRef.get().showPDialog();
        mModel.getMonthBarData(mChooseDate, mBarCallback);
    }

    /**
     * 按年获得图表数据
     */
    @Override
    public void getYearBarData() {
        mViewRef.get().showPDialog();
        mModel.getYearBarData(mChooseDate, mBarCallback);
    }

    /**
     * 查询全部获得图表数据
     */
    @Override
    public void getAllBarData() {
        mViewRef.get().showPDialog();
        // The date is passed, but the model's all fetch does not send it.
        mModel.getAllBarData(mChooseDate, mBarCallback);
    }

    /**
     * 按天单选框点击
     */
    @Override
    public void clickRadioDay() {
        // Each radio click resets the date to now, so switching type drops any earlier navigation.
        refreshCurrentDate();
        refreshType(TYPE_DAY);
        setTimeText();
        getDateLineData();
    }

    /**
     * 按月点击
     */
    @Override
    public void clickRadioMonth() {
        refreshCurrentDate();
        refreshType(TYPE_MONTH);
        setTimeText();
        getMonthBarData();
    }

    /**
     * 按年点击
     */
    @Override
    public void clickRadioYear() {
        refreshCurrentDate();
        refreshType(TYPE_YEAR);
        setTimeText();
        getYearBarData();
    }

    /**
     * 所有点击
     */
    @Override
    public void clickRadioAll() {
        refreshCurrentDate();
        refreshType(TYPE_ALL);
        setTimeText();
        getAllBarData();
    }

    /**
     * 时间日期左箭头点击
     */
    @Override
    public void clickLeft() {
        // The all type has no date to step, so a click only refreshes the label.
        switch (mCurrentType) {
            case TYPE_DAY:
                clickLeftReferDay();
                break;
            case TYPE_MONTH:
                clickLeftReferMonth();
                break;
            case TYPE_YEAR:
                clickLeftReferYear();
                break;
            default:
                break;
        }
        setTimeText();
    }

    /**
     * 向前点击 天模式下
     */
    private void clickLeftReferDay() {
        // Stepping back has no lower-bound check, unlike stepping forward.
        mChooseDate.add(Calendar.DATE, -1);
        getDateLineData();
    }

    /**
     * 向前点击 月模式下
     */
    private void clickLeftReferMonth() {
        mChooseDate.add(Calendar.MONTH, -1);
        getMonthBarData();
    }

    /**
     * 向前点击 年模式下
     */
    private void clickLeftReferYear() {
        mChooseDate.add(Calendar.YEAR, -1);
        getYearBarData();
    }

    /**
     * 向后点击
     */
    @Override
    public void clickRight() {
        switch (mCurrentType) {
            case TYPE_DAY:
                clickRightReferDay();
                break;
            case TYPE_MONTH:
                clickRightReferMonth();
                break;
            case TYPE_YEAR:
                clickRightReferYear();
                break;
            default:
                break;
        }
        setTimeText();
    }

    /**
     * 向后点击 天模式下
     */
    private void clickRightReferDay() {
        mChooseDate.add(Calendar.DATE, 1);
        // Compares full instants. mChooseDate keeps the time of day from when it was set, so a
        // step forward from today lands after now and is undone with a toast, while a step to any
        // earlier day goes through.
        if (mChooseDate.getTime().getTime() > Calendar.getInstance().getTime().getTime()) {
            mViewRef.get().showToastLong(R.string.invalid_time_period);
            mChooseDate.add(Calendar.DATE, -1);
        } else {
            getDateLineData();
        }
    }

    /**
     * 向后点击 月模式下
     */
    private void clickRightReferMonth() {
        mChooseDate.add(Calendar.MONTH, 1);
        // If DateFormatUtil reports the new month as past the limit, the step is undone, so the
        // shown month does not move.
        if (DateFormatUtil.isOverMonth(mChooseDate)) {
            mViewRef.get().showToastLong(R.string.invalid_time_period);
            mChooseDate.add(Calendar.MONTH, -1);
        } else {
            getMonthBarData();
        }
    }

    /**
     * 向后点击 年模式下
     */
    private void clickRightReferYear() {
        mChooseDate.add(Calendar.YEAR, 1);
        // Same rule as for months, applied to the year.
        if (DateFormatUtil.isOverYear(mChooseDate)) {
            mViewRef.get().showToastLong(R.string.invalid_time_period);
            mChooseDate.add(Calendar.YEAR, -1);
        } else {
            getYearBarData();
        }
    }

    /**
     * 获得当前选择的时间的 Calendar 对象
     *
     * @return Calendar
     */
    @Override
    public Calendar getChooseCalendar() {
        // Returns the live field, so any change the caller makes to it changes the presenter's
        // chosen date.
        return mChooseDate;
    }

    /**
     * DatePickerDialog 回调
     *
     * @param year    year
     * @param month   month
     * @param dayOfMonth dayOfMonth
     */
    @Override
    public void setonDateSet(int year, int month, int dayOfMonth) {

        // The picker's month is zero-based, hence the +1 for isOverDate. Calendar.MONTH takes the
        // zero-based value as given.
        if (DateFormatUtil.isOverDate(year, month + 1, dayOfMonth)) {
            mViewRef.get().showToastLong(R.string.choose_invalid_time);
        } else {
            mChooseDate.set(Calendar.YEAR, year);
            mChooseDate.set(Calendar.MONTH, month);
            mChooseDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // In all mode the date is stored but no fetch starts.
            switch (mCurrentType) {
                case TYPE_DAY:
                    getDateLineData();
                    break;
                case TYPE_MONTH:
                    getMonthBarData();
                    break;
                case TYPE_YEAR:
                    getYearBarData();
                    break;
                default:
                    break;
            }
        }
        // Runs even when the pick is rejected, so the label shows the unchanged date again.
        setTimeText();
    }

    /**
     * 获得TimePickerDialog 抬头
     *
     * @return String
     */
    @Override
    public String getTimePickerTitle() {
        Context context = AppContext.getInstance();
        // The all type falls to the default and gets an empty title.
        switch (mCurrentType) {
            case TYPE_DAY:
                return context.getString(R.string.set_check_date);
            case TYPE_MONTH:
                return context.getString(R.string.set_check_month);
            case TYPE_YEAR:
                return context.getString(R.string.set_check_year);
            default:
                return "";
        }
    }

    @Override
    public void cancelCurrentRequest() {
        mModel.cancelCurrentRequest();
    }
}
