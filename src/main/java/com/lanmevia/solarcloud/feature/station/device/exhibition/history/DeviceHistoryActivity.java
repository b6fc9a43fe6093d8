package com.lanmevia.solarcloud.feature.station.device.exhibition.history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonDeviceHistoryData;
import com.lanmevia.solarcloud.data.model.DeviceHistoryData;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.DateFormatUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.lanmevia.solarcloud.widget.GridViewExpanded;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Call;

public class DeviceHistoryActivity extends BaseNetActivity implements View.OnClickListener {

    private static final String TAG = DeviceHistoryActivity.class.getSimpleName();

    private static final int DECODE_GRID_VIEW_DATA_FINISH = 1274;
    private static final int DECODE_ALL_DATA_FINISH = 2234;
    private static final int DECODE_EMPTY_VIEW = 5274;
    /*网络请求返回状态错误*/
    private static final int RESULT_STATE_NOT_OK = 558;
    private static final int RESULT_NULL = 5894;

    public static final String CN_URL = "file:///android_asset/echart/deviceHistory.html";
    public static final String EN_URL = "file:///android_asset/echart/deviceHistory_en.html";


    private LineHandler mHandler;
    private Context mContext;
    private WebView mWebView;


    private int mDeviceId;
    private int mStationId;

    private Calendar mChooseDate;

    private GridAdapter mGridAdapter;
    private TextView mTexChooseTime;

    private List<String> mGridDataList;
    private List<String> mTimeDataList;
    private List<List<String>> mDataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        mContext = this;
        initIntentExtraData();
        initToolBar();
        initArrays();
        initHandler();
        initTextView();
        initGridView();
        initWebView();
        initOnClickView();
    }

    private void initIntentExtraData() {
        Intent intent = getIntent();
        mDeviceId = intent.getIntExtra("device_id", -1);
        mStationId = intent.getIntExtra("station_id", -1);
        if (mDeviceId == -1 || mStationId == -1) {
            showToastShort(R.string.parameters_error);
            finish();
        }
    }

    private void initArrays() {
        mGridDataList = new ArrayList<>();
        mTimeDataList = new ArrayList<>();
        mDataList = new ArrayList<>();
    }

    private void initHandler() {
        mHandler = new LineHandler(this);
    }


    private void initTextView() {
        mTexChooseTime = (TextView) findViewById(R.id.date);
    }

    private void initGridView() {
        GridViewExpanded mGridView = (GridViewExpanded) findViewById(R.id.grid_view);
        if (mGridView != null) {
            mGridAdapter = new GridAdapter(mContext, mGridDataList);
            mGridView.setAdapter(mGridAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    mGridAdapter.setSelection(position);
                    mGridAdapter.notifyDataSetChanged();
                    drawChart(position);
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient());
            //根据加载语言加载图表
            String language = LanguageUtil.getApplicationLanguage();
            if (language.equals("zh_CN")||"zh".equals(language)) {
                mWebView.loadUrl(CN_URL);
            } else {
                mWebView.loadUrl(EN_URL);
            }

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    //在网页加载完成之后调用接口请求数据
                    getDeviceHistoryData();
                }
            });
        }
    }

    private void getDeviceHistoryData() {
        showPDialog(getString(R.string.getting_plant_chart));
        String date = DateFormatUtil.DateToFormatString("yyyy-MM-dd", mChooseDate);
        mTexChooseTime.setText(date);
        mRequest = SolarAPI.getDeviceHistoryData(mStationId, mDeviceId, date, mCallback);
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(final String response, int id) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonDeviceHistoryData result = GsonUtils.toBean(
                            JsonDeviceHistoryData.class, response);
                    decodeData(result);
                }
            }).start();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }

    };

    private void decodeData(JsonDeviceHistoryData result) {
        if (result != null) {
            if (result.status == 0) {
                dispatchData(result);
            } else {
                Message message = Message.obtain();
                message.what = RESULT_STATE_NOT_OK;
                message.obj = result.message;
                    /*如果信息获取失败,吐司提示的信息*/
                mHandler.sendMessage(message);
            }
        } else {
            mHandler.sendEmptyMessage(RESULT_NULL);
        }
    }

    private void dispatchData(final JsonDeviceHistoryData result) {
        if (null != mWebView && result.data != null) {
            result.decodeAndFillData();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mGridDataList.clear();
                mDataList.clear();
                mTimeDataList.clear();
                if (null == mWebView || result.data == null) {
                    mGridAdapter.notifyDataSetChanged();
                    mHandler.sendEmptyMessage(DECODE_EMPTY_VIEW);
                    return;
                }
                mGridDataList.addAll(result.getGridDataList());
                mTimeDataList.addAll(result.getDateDataList());
                mDataList.addAll(result.getValueDataList());
                mGridAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(DECODE_GRID_VIEW_DATA_FINISH);
                mHandler.sendEmptyMessage(DECODE_ALL_DATA_FINISH);
            }
        });
    }

    private void drawChart(int selectIndex) {
        DeviceHistoryData data = new DeviceHistoryData();
        data.days = mTimeDataList;
        data.legends = new ArrayList<>();

        String legend = "";
        List<String> values = new ArrayList<>();
        if (mGridDataList.size() > 0 && mGridDataList.size() >= selectIndex) {
            legend = mGridDataList.get(selectIndex);
            values = mDataList.get(selectIndex);
        }
        data.legends.add(legend);
        data.values = values;
        if (data.days.size() <= 0 && data.values.size() <= 0) {
            mWebView.loadUrl("javascript:clearAll();");
        } else {
            String json = new Gson().toJson(data);
            mWebView.loadUrl("javascript:drawPowerLines(" + "'" + toJsStringContent(json) + " ');");
            Log.e(TAG, "drawChart run: "+Calendar.getInstance().getTime().getTime() );
        }
    }

    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\u0027");
                    break;
                case '"':
                    sb.append("\\u0022");
                    break;
                case '%':
                    sb.append("\\u0025");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    private void initOnClickView() {
        findViewById(R.id.linear_left).setOnClickListener(this);
        findViewById(R.id.linear_right).setOnClickListener(this);
        findViewById(R.id.date).setOnClickListener(this);
    }

    private void initData() {
        mChooseDate = Calendar.getInstance();
        String date = DateFormatUtil.DateToFormatString("yyyy-MM-dd", mChooseDate);
        mTexChooseTime.setText(date);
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
        mChooseDate.add(Calendar.DATE, -1);
        getDeviceHistoryData();
    }

    private void clickRight() {
        mChooseDate.add(Calendar.DATE, 1);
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
        GregorianCalendar calendar = new GregorianCalendar(2018, 0, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        GregorianCalendar calendar2 = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE));
        datePicker.setMaxDate(calendar2.getTimeInMillis());
        dialog.setCancelable(true);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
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

    @Override
    public int getContentViewId() {
        return R.layout.activity_device_history;
    }

    private static class LineHandler extends Handler {
        WeakReference<DeviceHistoryActivity> mActivity;

        LineHandler(DeviceHistoryActivity activity) {
            super();
            mActivity = new WeakReference<DeviceHistoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DECODE_ALL_DATA_FINISH:
                    mActivity.get().drawChart(0);
                    break;
                case DECODE_GRID_VIEW_DATA_FINISH:
                    mActivity.get().mGridAdapter.setSelection(0);
                    break;
                case RESULT_NULL:
                    mActivity.get().showToastLong(R.string.server_error);
                    break;
                case RESULT_STATE_NOT_OK:
                    String message = (String) msg.obj;
                    mActivity.get().showToastLong(message);
                    break;

                case DECODE_EMPTY_VIEW:
                    mActivity.get().mWebView.loadUrl("javascript:clearAll();");
                    break;
            }
            mActivity.get().mGridAdapter.notifyDataSetChanged();
        }
    }


}
