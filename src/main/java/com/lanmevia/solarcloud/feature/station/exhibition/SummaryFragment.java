/*
 * Shows one solar station's summary: six real-time figures, update time, base details with a
 * variable list of extra property rows, and a power line chart drawn by a local HTML page in a
 * WebView. The station id comes from the fragment arguments; the presenter is asked for data, and
 * it calls back into the View methods here to fill the screen. The chart request only starts once
 * the page has finished loading; later, drawLines and clearLines pass data into the page by
 * loading javascript: URLs. Pull-to-refresh asks for both the station data and the chart data
 * again, and it shares touch handling with the WebView.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseMvpFragment;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.bean.JsonStationRealData;
import com.lanmevia.solarcloud.util.HtmlTagHandler;
import com.lanmevia.solarcloud.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 电站总体信息
 */

public class SummaryFragment extends BaseMvpFragment<
        StationSummaryContract.View, StationSummaryContract.Presenter<StationSummaryContract.View>>
        implements StationSummaryContract.View {

    /**
     * Local chart pages, chosen by application language when the WebView is set up.
     */
    public static final String EN_URL = "file:///android_asset/echart/todayPower_en.html";
    public static final String CN_URL = "file:///android_asset/echart/todayPower.html";

    @BindView(R.id.swipeRefresh)
    public SwipeRefreshLayout mSwipeRL;
    @BindView(R.id.webview)
    public WebView mWebView;
    @BindView(R.id.linear_plant_infor)
    public LinearLayout mSummaryLayout;
    @BindView(R.id.station_infor_button)
    public Button mBtnInfoTab;
    @BindView(R.id.update_time)
    public TextView mTexUpdateTime;
    @BindView(R.id.station_name)
    public TextView mTexStationName;
    @BindView(R.id.inverter_count)
    public TextView mTexInverterCount;
    @BindView(R.id.station_create_time)
    public TextView mTexCreateTime;
    @BindView(R.id.country)
    public TextView mTexCountry;
    @BindView(R.id.address)
    public TextView mTexAddress;
    @BindView(R.id.lon_lat)
    public TextView mTexLonLat;
    @BindViews({R.id.text1, R.id.text2, R.id.text3,
            R.id.text4, R.id.text5, R.id.text6})
    public TextView[] mDescribeTextViews;
    @BindViews({R.id.value1, R.id.value2, R.id.value3,
            R.id.value4, R.id.value5, R.id.value6})
    public TextView[] mValueTextViews;

    /**
     * Read from the arguments in initView; -1 means the argument was missing.
     */
    private int mStationId;
    private SpannableString mStr1, mStr2;
    private LayoutInflater mInflater;
    /**
     * Property rows inflated into mSummaryLayout, kept so the next base-data result can remove
     * just these rows and leave the fixed layout alone.
     */
    private List<View> mPropertyLayoutList;
    /**
     * Raw screen position of the last ACTION_DOWN, used to work out the direction of a later move.
     */
    private int mLastX;
    private int mLastY;

    @Override
    public StationSummaryContract.Presenter<StationSummaryContract.View> createPresenter() {
        return new SummaryPresenter(mStationId);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_station_summary;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(mContext);
        getIntentExtraData();
        initSwipeRefreshLayout();
        initWebView();
    }

    @Override
    public void initData() {
        // Must exist before the first base-data result arrives, because exhibitBaseData clears
        // this list before adding rows.
        mPropertyLayoutList = new ArrayList<>();
        mPresenter.getStationData();
    }

    private void getIntentExtraData() {
        // With no "station_id" argument the default is -1, and the screen shows an error and
        // closes its activity.
        mStationId = getArguments().getInt("station_id", -1);
        if (mStationId == -1) {
            showToastShort(R.string.plant_summary_parameters_error);
            getActivity().finish();
        }
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL.setColorSchemeResources(R.color.theme_color);

        // 为mSwipeRL添加触发刷新的监听器
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads both the summary and the chart, whereas initData only asks for
                // the summary.
                mPresenter.getStationData();
                mPresenter.getLineChartData();
            }
        });
    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        // Once the fragment's view is gone there is no refresh spinner to update.
        if (getView() == null) {
            return;
        }
        // Make sure setRefreshing() is called after the layout is done with everything else.
        mSwipeRL.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRL.setRefreshing(active);
            }
        });
    }

    private void initWebView() {
        if (mWebView != null) {
            setWebViewSetting();
            setWebViewTouchListener();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting() {
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        //允许加载本地文件html
        mWebView.getSettings().setAllowFileAccess(true);
        //允许在webview中使用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        String systemLanguage = LanguageUtil.getApplicationLanguage();
        // "zh_CN" or "zh" selects the Chinese page; every other language, including other Chinese
        // variants, gets the English page.
        if (systemLanguage.equals("zh_CN") || "zh".equals(systemLanguage)) {
            mWebView.loadUrl(CN_URL);
        } else {
            mWebView.loadUrl(EN_URL);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The chart data is requested only when the page has finished loading, so the
                // drawLines result arrives after the page it calls into.
                mPresenter.getLineChartData();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setWebViewTouchListener() {
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch first stops the parent from intercepting and turns pull-to-refresh
                // back on; a vertical move may then turn it off again.
                mWebView.getParent().requestDisallowInterceptTouchEvent(true);
                mSwipeRL.setEnabled(true);
                int X = (int) event.getRawX();
                int Y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = X;
                        mLastY = Y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dy = Y - mLastY;
                        int dx = X - mLastX;
                        // The refresh gesture is allowed only for mostly vertical moves while the
                        // page is scrolled to the top. For example, dx=5 and dy=30 with scrollY 0
                        // leaves it enabled, but with scrollY 120 it is disabled so the page can
                        // scroll.
                        if (Math.abs(dx) < Math.abs(dy)) {
                            mSwipeRL.setEnabled(mWebView.getScrollY() == 0);
                        }
                        break;
                }
                // Returning false lets the WebView handle the event as well, so scrolling and
                // chart touches still work.
                return false;
            }
        });
    }

    @Override
    public void fillSummaryData(List<JsonStationRealData.RealData> data) {
        // Fills the six fixed slots by index, so data must hold at least six entries in slot
        // order.
        int descScanCount = mDescribeTextViews.length;
        for (int i = 0; i < descScanCount; i++) {
            mStr1 = new SpannableString(data.get(i).value);
            Spanned spanned;
            // A "-" value is shown alone at 50px. Any other value is followed by its unit in
            // brackets at 40px, so value "12.5" with unit "kWh" shows as a large "12.5" and a
            // smaller "(kWh)".
            if (data.get(i).value.equals("-")) {
                spanned = Html.fromHtml("<myfont  size='50px'>" + data.get(i).value + "</myfont>", null, new HtmlTagHandler("myfont"));
            } else {
                mStr2 = new SpannableString("(" + data.get(i).unit + ")");
                spanned = Html.fromHtml("<myfont  size='50px'>" + data.get(i).value + "</myfont>" + "<myfont  size='40px'>" + "(" + data.get(i).unit + ")" + "</myfont>", null, new HtmlTagHandler("myfont"));
            }
            mDescribeTextViews[i].setText(data.get(i).name);
            mValueTextViews[i].setText(spanned);
        }
    }

    @Override
    public void refreshUpdateTime(String dateFormatString) {
        mTexUpdateTime.setText(dateFormatString);
    }

    @Override
    public void exhibitBaseData(JsonStationBaseData.StationInfo stationInfo) {
        if (stationInfo != null) {
            fillBaseData(stationInfo);
            createViewAndFillData(stationInfo.schemas);
        }
    }

    private void fillBaseData(JsonStationBaseData.StationInfo info) {
        mTexStationName.setText(info.name);
        mTexInverterCount.setText(info.number);
        mTexCreateTime.setText(info.createTime);
        mTexAddress.setText(info.address);
        // Longitude and latitude are joined with a comma, so 120.1 and 30.2 become "120.1,30.2".
        String lonLat = info.longitude + "," + info.latitude;
        mTexLonLat.setText(lonLat);
        mTexCountry.setText(info.areaName);
    }

    /**
     * Replaces the previous rows instead of adding to them, so repeated refreshes do not duplicate
     * properties. schemas must not be null.
     */
    private void createViewAndFillData(List<JsonStationBaseData.StationInfo.Schemas> data) {
        removeOldViewAndCleanData();
        drawPropertyView(data);
    }

    private void removeOldViewAndCleanData() {
        int pCount = mPropertyLayoutList.size();
        for (int i = 0; i < pCount; i++) {
            mSummaryLayout.removeView(mPropertyLayoutList.get(i));
        }
        mPropertyLayoutList.clear();
    }

    private void drawPropertyView(List<JsonStationBaseData.StationInfo.Schemas> data) {
        int schemaCount = data.size();
        for (int i = 0; i < schemaCount; i++) {
            addPropertyView(data.get(i));
        }
    }

    private void addPropertyView(JsonStationBaseData.StationInfo.Schemas schema) {
        // The row is inflated against mSummaryLayout so it gets that parent's layout params, but
        // it is not attached until it has been filled and recorded.
        View child = mInflater.inflate(R.layout.item_station_info_property, mSummaryLayout, false);
        initPropertyView(schema, child);
        mPropertyLayoutList.add(child);
        mSummaryLayout.addView(child);
    }

    private void initPropertyView(JsonStationBaseData.StationInfo.Schemas schema, View view) {
        TextView titleTV = (TextView) view.findViewById(R.id.title);
        titleTV.setText(schema.name);
        TextView valueTV = (TextView) view.findViewById(R.id.value);
        // Value and unit are joined with no space, so "35" and "kW" become "35kW".
        valueTV.setText(schema.value + schema.unit);
    }

    @Override
    public void drawLines(String lineChartResponse) {
        if (mWebView != null) {
            // The chart JSON is escaped so it can sit inside a single-quoted JavaScript string
            // passed to the page's drawPowerLines.
            mWebView.loadUrl("javascript:drawPowerLines('" + toJsStringContent(lineChartResponse) + " ');");
        }
    }

    static String toJsStringContent(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void clearLines() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:clearAll();");
        }
    }

    @OnClick(R.id.station_infor_button)
    public void clickPlantInfo() {
        // INVISIBLE keeps the panel's space in the layout. The button shows its label when the
        // panel is hidden, and a blank close icon while it is shown.
        if (mSummaryLayout.getVisibility() == View.VISIBLE) {
            mSummaryLayout.setVisibility(View.INVISIBLE);
            mBtnInfoTab.setText(getString(R.string.station_infor_button));
            mBtnInfoTab.setBackgroundResource(R.drawable.theme_circle);
        } else {
            mSummaryLayout.setVisibility(View.VISIBLE);
            mBtnInfoTab.setText("");
            mBtnInfoTab.setBackgroundResource(R.drawable.theme_circle_close);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending request is cancelled first so no response reaches this fragment after it is
        // destroyed.
        mPresenter.cancelCurrentRequest();
        try {
            if (mWebView != null) {
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.removeAllViews();
                mWebView.destroy();
                // Setting the field to null turns later drawLines and clearLines calls into no-ops
                // through their null checks.
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLoadingIndicator(false);
    }
}
