/*
 * Shows a station's power charts in a WebView that loads a bundled chart HTML page, either the
 * Chinese or the English one depending on the app language. When the page finishes loading, the
 * presenter is asked for data. The presenter draws back through drawLineChart, drawBarChart and
 * clearChart, which call JavaScript functions of that page. The day, month, year and cumulative
 * buttons, the arrows and a date picker pass user choices to the presenter, and the fragment
 * itself keeps only the highlight of the selected time unit. A touch listener splits gestures
 * between the chart and the scrolling parent.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseMvpFragment;
import com.lanmevia.solarcloud.util.LanguageUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * View side of StationChartContract. A ChartPresenter built for the station ID fetches the data
 * and calls the View methods here.
 */
public class ChartFragment
        extends BaseMvpFragment<StationChartContract.View, StationChartContract.Presenter<StationChartContract.View>>
        implements StationChartContract.View {



    @BindView(R.id.date)
    public TextView mTexTime;
    @BindView(R.id.webview)
    public WebView mWebView;
    /**
     * The order day, month, year, all matches the TIME_UNIT_* constants, which index into this
     * array.
     */
    @BindViews({R.id.radio_day, R.id.radio_month, R.id.radio_year, R.id.radio_all})
    public TextView[] mTextTimeUnits;
    @BindView(R.id.layout_time_choose)
    public LinearLayout mChoose;

    //加载曲线进度条
    private ProgressDialog mPDialog;

    //webview滑动事件
    private int mLastX, mLastY;

    //点击时间粒度
    private static final int TIME_UNIT_DAY = 0;
    private static final int TIME_UNIT_MONTH = 1;
    private static final int TIME_UNIT_YEAR = 2;
    private static final int TIME_UNIT_ALL = 3;
    /**
     * Index of the highlighted time-unit button; it starts on day and changes only in
     * clickTimeUnit.
     */
    private int mLastClick = TIME_UNIT_DAY;

    //电站ID
    private int mStationId;

    /**
     * Chinese chart page; EN_URL is its English counterpart, and setWebViewSetting picks between
     * them.
     */
    public static final String CN_URL = "file:///android_asset/echart/report.html";
    public static final String EN_URL = "file:///android_asset/echart/report_en.html";

    @Override
    public int getContentViewId() {
        return R.layout.fragment_station_chart;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        initIntentExtraData();
        initWebView();
    }

    /**
     * mStationId is read when this is called, so the presenter gets the real ID only if this runs
     * after initIntentExtraData; before that the field is still 0.
     */
    @Override
    public StationChartContract.Presenter<StationChartContract.View> createPresenter() {
        return new ChartPresenter(mStationId);
    }

    /**
     * 获取其他Fragment传来的数据
     */
    private void initIntentExtraData() {
        // 获取电站ID
        mStationId = getArguments().getInt("station_id", -1);
        // A missing station_id (default -1) closes the host activity.
        if (mStationId == -1) {
            showToastShort(R.string.plant_chart_parameters_error);
            getActivity().finish();
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        mWebView = (WebView) mView.findViewById(R.id.webview);

        // Settings and the touch listener are skipped when the layout has no webview.
        if (mWebView != null) {
            setWebViewSetting();
            setWebViewTouchListener();
        }
    }

    /**
     * 初始化曲线图表
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting() {
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setAllowFileAccess(true);
        // 支持JS
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {

        });
        //区分语言加载曲线图表
        String appLanguage = LanguageUtil.getApplicationLanguage();
        // Only zh_CN or zh load the Chinese page; every other language gets the English one.
        if (appLanguage.equals("zh_CN") || "zh".equals(appLanguage)) {
            //中文
            mWebView.loadUrl(CN_URL);
        } else {
            //英文
            mWebView.loadUrl(EN_URL);
        }
        // The data request waits for onPageFinished, so the page's JavaScript functions exist
        // before drawLineChart or drawBarChart calls them.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPresenter.getDateLineData();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setWebViewTouchListener() {
        // 触摸事件冲突
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Claims the gesture for the WebView on every event; a mostly vertical move below
                // hands it back to the parent.
                mWebView.getParent().requestDisallowInterceptTouchEvent(true);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = x;
                        mLastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int detaX = x - mLastX;
                        int detaY = y - mLastY;
                        // Compares travel since ACTION_DOWN. With dx 5 and dy 20 the move is
                        // vertical and the parent may intercept to scroll; with dx 20 and dy 5 the
                        // WebView keeps the gesture for the chart.
                        if (Math.abs(detaX) < Math.abs(detaY)) {
                            mWebView.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            mWebView.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the WebView still handle the event itself.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // The presenter fills in the date text, then the default day button gets the left-rounded
        // highlight.
        mPresenter.setTimeText();

        mTextTimeUnits[mLastClick].setBackgroundResource(R.drawable.theme_rectangle_corners_left);
        mTextTimeUnits[mLastClick].setTextColor(getResources().getColor(R.color.white));
    }


    @Override
    public void setTimeText(String text) {
        mTexTime.setText(text);
    }

    @Override
    public void drawLineChart(String json) {
        if (mWebView != null) {
            // json is placed inside a single-quoted JavaScript string, escaped as SummaryFragment
            // does (quotes, line breaks and '%' would break the javascript: URL). A trailing space
            // is added before the closing quote.
            mWebView.loadUrl("javascript:drawPowerLines('" + SummaryFragment.toJsStringContent(json) + " ');");
        }
    }

    @Override
    public void clearChart() {
        if (mWebView != null) {
            // Calls the page's clearAll function to empty the chart.
            mWebView.loadUrl("javascript:clearAll();");
        }
    }

    @Override
    public void drawBarChart(String json) {
        if (mWebView != null) {
            // Uses the same escaping as drawLineChart, with the data passed to the page's
            // fillMonthData function.
            mWebView.loadUrl("javascript:fillMonthData('" + SummaryFragment.toJsStringContent(json) + " ');");
        }
    }

    //========================================按钮点击=====================================

    /**
     * 按日显示
     */
    @OnClick(R.id.radio_day)
    public void clickRadioDay() {
        mChoose.setVisibility(View.VISIBLE);
        mPresenter.clickRadioDay();
        clickTimeUnit(TIME_UNIT_DAY);
    }

    /**
     * 按月显示
     */
    @OnClick(R.id.radio_month)
    public void clickRadioMonth() {
        mChoose.setVisibility(View.VISIBLE);
        mPresenter.clickRadioMonth();
        clickTimeUnit(TIME_UNIT_MONTH);
    }

    /**
     * 按年显示
     */
    @OnClick(R.id.radio_year)
    public void clickRadioYear() {
        mChoose.setVisibility(View.VISIBLE);
        mPresenter.clickRadioYear();
        clickTimeUnit(TIME_UNIT_YEAR);
    }

    /**
     * 累计显示
     */
    @OnClick(R.id.radio_all)
    public void clickRadioAll() {
        // The cumulative view has no period to choose, so the date and arrow row is hidden; the
        // other three units show it again.
        mChoose.setVisibility(View.GONE);
        mPresenter.clickRadioAll();
        clickTimeUnit(TIME_UNIT_ALL);
    }

    /**
     * 向左点击
     */
    @OnClick(R.id.linear_left)
    public void clickLeft() {
        mPresenter.clickLeft();
    }

    /**
     * 向右点击
     */
    @OnClick(R.id.linear_right)
    public void clickRight() {
        mPresenter.clickRight();
    }

    /**
     * 点击时进入的方法
     *
     * @param currentClick 点击
     */
    private void clickTimeUnit(int currentClick) {
        // Does nothing when the selected unit is clicked again. The two end buttons get rounded
        // backgrounds, the middle two a plain theme colour, and the old button goes back to
        // transparent. Example: switching from day to year gives index 2 theme_color and index 0
        // transparent, then mLastClick becomes 2.
        if (currentClick != mLastClick) {
            if (currentClick == TIME_UNIT_DAY) {
                mTextTimeUnits[currentClick].setBackgroundResource(R.drawable.theme_rectangle_corners_left);
            } else if (currentClick == TIME_UNIT_ALL) {
                mTextTimeUnits[currentClick].setBackgroundResource(R.drawable.theme_rectangle_corners_right);
            } else {
                mTextTimeUnits[currentClick].setBackgroundResource(R.color.theme_color);
            }
            mTextTimeUnits[currentClick].setTextColor(getResources().getColor(R.color.white));

            mTextTimeUnits[mLastClick].setBackgroundResource(R.color.transparent);
            mTextTimeUnits[mLastClick].setTextColor(getResources().getColor(R.color.theme_color));

            mLastClick = currentClick;
        }
    }

    //========================================日期选取=====================================

    /**
     * 选择时间
     */
    @OnClick(R.id.date)
    public void showTimePicker() {
        // The dialog opens on the presenter's current date. Calendar months are 0-based, as the
        // dialog expects, so they pass through unchanged, and the chosen date goes back to the
        // presenter in onDateSet.
        Calendar curCalendar = mPresenter.getChooseCalendar();

        int year = curCalendar.get(Calendar.YEAR);
        int month = curCalendar.get(Calendar.MONTH);
        int day = curCalendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectYear, int selectMonthOfYear, int selectDayOfMonth) {
                mPresenter.setonDateSet(selectYear, selectMonthOfYear, selectDayOfMonth);
            }
        }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        Calendar calendar = GregorianCalendar.getInstance();// 获取系统时间
        int minYear = calendar.get(Calendar.YEAR); // 获取年份
        int minMonth = calendar.get(Calendar.MONTH); // 获取月份
        int minDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        // Rebuilding the calendar from year, month and day gives midnight today, which becomes the
        // latest date that can be picked, so future days cannot be chosen.
        calendar = new GregorianCalendar(minYear, minMonth,
                minDayOfMonth);// 当前系统日期
        datePicker.setMaxDate(calendar.getTimeInMillis());

        datePickerDialog.setCancelable(true);
        // The custom OK button forwards to the dialog's own onClick, which delivers the chosen
        // date to the OnDateSetListener; the cancel button only cancels.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int i) {
                        datePickerDialog.onClick(arg0, i);
                    }
                });
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int i) {
                        arg0.cancel();
                    }
                });
        datePickerDialog.setTitle(mPresenter.getTimePickerTitle());
        datePickerDialog.show();
    }

    @Override
    public void showPDialog() {
        // One dialog is created and then reused. Backing out of it cancels the presenter's
        // request, and touching outside does not close it.
        if (mPDialog == null) {
            mPDialog = new ProgressDialog(getActivity());
            mPDialog.setMessage(getString(R.string.getting_plant_chart));
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mPresenter.cancelCurrentRequest();
                }
            });
            mPDialog.setCanceledOnTouchOutside(false);
        } else {
            mPDialog.setMessage(getString(R.string.getting_plant_chart));
        }
        mPDialog.show();
    }

    @Override
    public void dismissPDialog() {
        if (mPDialog != null) {
            mPDialog.dismiss();
        }
    }

    /**
     * 当Fragment被销毁时，关闭进度框、取消请求并释放WebView
     */
    @Override
    public void onDestroy() {
        // The dialog is dismissed and the request cancelled first, so no reply draws into the
        // WebView being torn down. The WebView then loses JavaScript, is emptied and destroyed
        // with errors only printed, and super runs last.
        dismissPDialog();
        mPresenter.cancelCurrentRequest();
        try {
            if (mWebView != null) {
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
