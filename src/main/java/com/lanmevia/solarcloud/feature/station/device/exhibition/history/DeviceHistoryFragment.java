/*
 * Shows one device's history for a single day as a chart drawn by a local web page, with a grid of
 * series names above it. The WebView loads a Chinese or English page, and only once that page
 * finishes loading does it request data for mChooseDate, which initData must already have set. The
 * response is parsed on a background thread and then handed back to mHandler. dispatchData fills
 * three parallel lists and posts two messages: the first resizes the grid and selects column 0,
 * and the second draws series 0. Grid clicks, the day arrows and the date picker all change the
 * selection or the day and then redraw or re-request.
 */
package com.lanmevia.solarcloud.feature.station.device.exhibition.history;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetLayoutFragment1;
import com.lanmevia.solarcloud.data.bean.JsonDeviceHistoryData;
import com.lanmevia.solarcloud.data.model.DeviceHistoryData;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.DateFormatUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Call;

public class DeviceHistoryFragment extends BaseNetLayoutFragment1 implements View.OnClickListener {

    private static final String TAG = "DeviceHistoryFragment";

    /**
     * initWebView picks between these two pages based on the application language.
     */
    public static final String CN_URL = "file:///android_asset/echart/deviceHistory.html";
    public static final String EN_URL = "file:///android_asset/echart/deviceHistory_en.html";

    /**
     * Both IDs fall back to -1 when the fragment arguments lack them.
     */
    private int mDeviceId;
    private int mStationId;

    private Context mContext;
    private ProgressDialog mPDialog;
    private TextView mTexChooseTime;
    private WebView mWebView;
    /**
     * This is the day being shown. It is mutated in place by the arrows and the picker and keeps
     * the time of day it was created with in initData.
     */
    private Calendar mChooseDate;
    private GridView gridView;//表格
    private GridAdapter mGridAdapter;//表格适配器

    /**
     * The three lists are parallel: entry i of mGridDataList names the series whose values are
     * mDataList.get(i), and those values are plotted against mTimeDataList.
     */
    private List<String> mGridDataList;
    private List<String> mTimeDataList;
    private List<List<String>> mDataList;

    /**
     * gridviewWidth is size * (itemWidth + itemPaddingH). At density 2 with 5 series that is 5 *
     * (200 + 2) = 1010 px.
     */
    private int gridviewWidth;
    private int itemWidth;
    private int itemPaddingH;
    private int size;


    /**
     * The host activity is cached here and reused as the Context for dp conversion, the adapter
     * and the dialogs.
     */
    @Override
    public int getContentViewId() {
        mContext = getActivity();
        return R.layout.fragment_device_history;
    }

    /**
     * The lists must exist before initGridView, because the adapter keeps the same list reference.
     * The handler must exist before initWebView starts loading, because the load callback leads to
     * code that uses mHandler.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        initIntentExtraData();
        initArrays();
        initHandler();
        initTextView();
        initGridView();
        initWebView();
        initOnClickView();
    }

    private void initIntentExtraData() {
        mDeviceId = getArguments().getInt("device_id", -1);
        mStationId = getArguments().getInt("station_id", -1);
    }

    private void initArrays() {
        mGridDataList = new ArrayList<>();
        mTimeDataList = new ArrayList<>();
        mDataList = new ArrayList<>();

    }

    private void initHandler() {
        // The Handler binds to the looper of the thread running initView, so every posted Runnable
        // and every message runs on that thread.
        mHandler = new LineHandler(this);
    }

    private void initTextView() {
        mTexChooseTime = (TextView) mView.findViewById(R.id.date);
    }


    private void initGridView() {
        gridView = (GridView) mView.findViewById(R.id.grid_view);

        //数字是固定的宽度，根据实际适当调整一下
        itemWidth = dip2px(mContext, 100);// 单个grid布局的宽度 100.0f
        // Each column has a fixed width of 100dp with 1dp spacing, and NO_STRETCH keeps columns
        // from widening to fill the grid.
        itemPaddingH = dip2px(mContext, 1); //1.0f
        gridView.setColumnWidth(itemWidth);//Gridview的Item宽度
        gridView.setHorizontalSpacing(itemPaddingH); //gridview的水平间距
        gridView.setStretchMode(GridView.NO_STRETCH);

        if (gridView != null) {

            // The adapter holds mGridDataList itself, so the clear and addAll calls in
            // dispatchData show up after notifyDataSetChanged.
            mGridAdapter = new GridAdapter(mContext, mGridDataList);
            gridView.setAdapter(mGridAdapter);

            //设置表格项点击的监听
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Tapping a column highlights it and draws that column's series.
                    mGridAdapter.setSelection(position);
                    mGridAdapter.notifyDataSetChanged();

                    drawChart(position);
                }
            });
        }

    }

    /**
     * 此方法是从dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 100dp at density
        // 1.5 gives 150.5, which truncates to 150.
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // 配置WebView组件
        mWebView = (WebView) mView.findViewById(R.id.webview);
        if (mWebView != null) {
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");//这样防止中文乱码
            // 设置运行使用文件协议
            mWebView.getSettings().setAllowFileAccess(true);
            // 启动WebView的JavaScript支持
            mWebView.getSettings().setJavaScriptEnabled(true);
            // 设置WebView的显示界面
            WebChromeClient chromeClient = new WebChromeClient() {
            };
            mWebView.setWebChromeClient(chromeClient);
            // 装载WebView要显示的页面


            String language = LanguageUtil.getApplicationLanguage();

            // Only "zh_CN" or "zh" loads the Chinese page; any other language gets the English
            // one.
            if(language.equals("zh_CN") || "zh".equals(language)){
                mWebView.loadUrl(CN_URL);
            } else {
                mWebView.loadUrl(EN_URL);
            }

            // Data is requested only after the page finishes, so drawPowerLines and clearAll exist
            // before drawChart calls them. The isAdded check skips the request once the fragment
            // has been detached.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // 页面加载完成后请求历史数据
                    if (isAdded()) {
                        getDeviceHistoryData();
                    }
                }
            });

        }

    }


    /**
     * The request handle is kept in mRequest so that cancelling the progress dialog can cancel it.
     * The label is also rewritten here in yyyy-MM-dd form.
     */
    private void getDeviceHistoryData() {
        showPDialog(getString(R.string.getting_plant_chart));
        String strDay = DateFormatUtil.DateToFormatString("yyyy-MM-dd", mChooseDate);
        mTexChooseTime.setText(strDay);
        mRequest = SolarAPI.getDeviceHistoryData(mStationId, mDeviceId, strDay, mCallback);
    }

    /**
     * onAfter runs after either onResponse or onError, so the progress dialog is dismissed in both
     * cases.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onResponse(final String response, int id) {

            // JSON parsing happens off the callback thread, and only the result is posted back to
            // mHandler's thread, where decodeData touches the views and lists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JsonDeviceHistoryData baseBean = GsonUtils.toBean(JsonDeviceHistoryData.class, response);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            decodeData(baseBean);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }


    };

    /**
     * Status 0 leads to dispatchData. Any other status shows the server's message as a toast. A
     * null bean shows the generic server error instead.
     */
    private void decodeData(JsonDeviceHistoryData baseBean) {
        if (baseBean != null) {
            if (baseBean.status == 0) {
                dispatchData(baseBean);
            } else {
                Message message = Message.obtain();
                message.what = RESULT_STATE_NOT_OK;
                message.obj = baseBean.message;
                mHandler.sendMessage(message);
            }
        } else {
            mHandler.sendEmptyMessage(RESULT_NULL);
        }
    }

    private void dispatchData(JsonDeviceHistoryData baseBean) {

        // The lists are cleared before the data check, so a reply with no data also empties the
        // grid before the chart is cleared.
        mGridDataList.clear();
        mDataList.clear();
        mTimeDataList.clear();

        if (mWebView != null && baseBean.data != null) {

            baseBean.decodeAndFillData();

            // 设置列表
            mGridDataList.addAll(baseBean.getGridDataList());//表格数据
            // size is also used as the grid's column count, so all series share one row.
            size = mGridDataList.size();
            gridviewWidth = size * (itemWidth + itemPaddingH);
            // The grid message is posted before the chart message, and one looper handles them in
            // that order, so the selection is reset to 0 before series 0 is drawn.
            mHandler.sendEmptyMessage(DECODE_GRID_VIEW_DATA_FINISH);

            //设置时间以及其表格
            mTimeDataList.addAll(baseBean.getDateDataList());//时间
            mDataList.addAll(baseBean.getValueDataList());//数据
            mHandler.sendEmptyMessage(DECODE_ALL_DATA_FINISH);

        } else {
            // 没有数据
            mHandler.sendEmptyMessage(DECODE_EMPTY_VIEW);
        }
    }

    /**
     * These are only message codes; all the handler needs is for them to be distinct from one
     * another.
     */
    private static final int RESULT_NULL = 5894;
    private static final int RESULT_STATE_NOT_OK = 558;
    private static final int DECODE_EMPTY_VIEW = 5274;
    private static final int DECODE_ALL_DATA_FINISH = 2234;
    private static final int DECODE_GRID_VIEW_DATA_FINISH = 1274;

    /**
     * Builds a DeviceHistoryData with a single legend and a single value list, serializes it with
     * Gson and passes the JSON to the page's drawPowerLines as a string literal. If both days and
     * values are empty, the page's clearAll runs instead.
     */
    private void drawChart(int position) {

        DeviceHistoryData bean = new DeviceHistoryData();
        bean.days = mTimeDataList;
        bean.legends = new ArrayList<String>();
        String title = "";
        List<String> valueList = new ArrayList<>();

        // With an empty grid the legend stays "" and the value list stays empty, which sends the
        // empty case to clearAll.
        if (mGridDataList.size() > 0 && mGridDataList.size() >= position) {
            title = mGridDataList.get(position);
            valueList = mDataList.get(position);
        }
        bean.legends.add(title);
        bean.values = valueList;

        if (bean.days.size() > 0 || bean.values.size() > 0) {

            Gson gson = new Gson();
            String inputData = gson.toJson(bean);
            String script = "drawPowerLines('" + inputData + " ');";
            // evaluateJavascript exists only from KitKat on. Older versions fall back to a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, null);
            } else {
                // A javascript: URL is percent-decoded before it runs, so each literal % is
                // escaped as %25 to survive that decoding.
                mWebView.loadUrl("javascript:" + script.replace("%", "%25"));
            }
            Log.e(TAG, "drawChart run: " + Calendar.getInstance().getTime().getTime());
        } else {
            mWebView.loadUrl("javascript:clearAll();");
        }

    }

    /**
     * The static class holds the fragment only through a WeakReference, so queued messages do not
     * keep the fragment strongly reachable.
     */
    private static class LineHandler extends Handler {

        WeakReference<DeviceHistoryFragment> mActivity;

        LineHandler(DeviceHistoryFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RESULT_STATE_NOT_OK:
                    String result = (String) msg.obj;
                    mActivity.get().showToastLong(result);
                    break;
                case RESULT_NULL:
                    mActivity.get().showToastLong(R.string.server_error);
                    break;
                case DECODE_EMPTY_VIEW:
                    // 清理线条
                    mActivity.get().mWebView.loadUrl("javascript:clearAll();");
                    break;
                case DECODE_GRID_VIEW_DATA_FINISH:
                    //第一步刷新表格
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mActivity.get().gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    mActivity.get().gridView.setLayoutParams(params);
                    mActivity.get().gridView.setNumColumns(mActivity.get().size);//设置表格列数
                    // Selecting column 0 here matches the drawChart(0) call made for the message
                    // that follows.
                    mActivity.get().mGridAdapter.setSelection(0);//默认表格的首列为选中项
                    break;
                case DECODE_ALL_DATA_FINISH:
                    // 第二步，刷新图
                    mActivity.get().drawChart(0);
                    break;
            }
            // This runs after every message, including the error messages and any unmatched code,
            // so the grid always redraws.
            mActivity.get().mGridAdapter.notifyDataSetChanged();
        }
    }

    private LineHandler mHandler;


    private void initOnClickView() {
        mView.findViewById(R.id.linear_left).setOnClickListener(this);
        mView.findViewById(R.id.linear_right).setOnClickListener(this);
        mView.findViewById(R.id.date).setOnClickListener(this);
    }


    /**
     * This must run before the first getDeviceHistoryData call, which formats mChooseDate.
     */
    @Override
    public void initData() {
        // 初始化当前选择的时间为系统当前日期
        mChooseDate = Calendar.getInstance();
        String strDay = DateFormatUtil.DateToFormatString("yyyy-MM-dd", mChooseDate);
        mTexChooseTime.setText(strDay);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_left:
                clickLeft();
                break;
            case R.id.linear_right:
                clickRight();
                break;
            case R.id.date:
                showTimePicker();
                break;
        }
    }

    /**
     * 点击左边选择前一天
     */
    private void clickLeft() {
        // Calendar.add rolls across month and year boundaries; for example, the 1st of a month
        // becomes the last day of the previous month.
        mChooseDate.add(Calendar.DATE, -1);
        getDeviceHistoryData();
    }

    /**
     * 点击右边选择后一天
     */
    private void clickRight() {
        // The comparison uses instants, not calendar days. If the day shown is today at 10:00 and
        // it is now 10:05, the next day at 10:00 is later than now, so the step is rejected and
        // undone.
        mChooseDate.add(Calendar.DATE, 1);
        long currentTimestamp = Calendar.getInstance().getTime().getTime();
        long clickLongClickCalendar = mChooseDate.getTime().getTime();
//        判断当前时间与所选择的时间戳
        if (currentTimestamp < clickLongClickCalendar) {
//            如果大于系统当前时间那么不请求，并将mChooseDate退回一天
            showToastShort(R.string.invalid_time_period);
            mChooseDate.add(Calendar.DATE, -1);
        } else {
            getDeviceHistoryData();
        }
    }


    /**
     * 显示时间选择框
     */
    private void showTimePicker() {
        // Calendar months are 0-based, which is what DatePickerDialog expects.
        int year = mChooseDate.get(Calendar.YEAR);
        int month = mChooseDate.get(Calendar.MONTH);
        int day = mChooseDate.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // isOverDate receives a 1-based month, hence month + 1.
                        boolean isOverDate = DateFormatUtil.isOverDate(year, month + 1, day);
                        if (isOverDate) {
                            showToastShort(R.string.choose_invalid_time);
                        } else {
                            String mdate = year + "-" + month + "-" + day;
                            mTexChooseTime.setText(mdate);
                            // Setting the fields one by one keeps mChooseDate's time of day, which
                            // the later-than-now check in clickRight relies on.
                            mChooseDate.set(Calendar.YEAR, year);
                            mChooseDate.set(Calendar.MONTH, month);
                            mChooseDate.set(Calendar.DATE, day);
                            getDeviceHistoryData();
                        }
                    }
                }, year, month, day);

        DatePicker datePicker = dialog.getDatePicker();
        // 大于2018年就行、
        long minDate = new GregorianCalendar(2018, 0, 1).getTimeInMillis();
        // 不大于现在、
        long maxDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTimeInMillis();

        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(maxDate);

        dialog.setCancelable(true);

        // The custom OK button forwards to the dialog's own onClick, so the date-set listener
        // still fires even though the label has been replaced.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.onClick(dialog1, which);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog. Because it is also cancelable, the back
                        // key closes it too, and mChooseDate stays unchanged.
                        dialog.cancel();
                    }
                });
        dialog.setTitle(getString(R.string.set_check_date));
        dialog.show();
    }


    /**
     * An existing dialog is reused with a new message. A new one cancels the current request when
     * it is cancelled, and since touch-outside cancelling is disabled, only the back key does
     * that.
     */
    protected void showPDialog(String msg) {
        if (mPDialog != null) {
            mPDialog.setMessage(msg);
        } else {
            mPDialog = new ProgressDialog(mContext);
            mPDialog.setMessage(msg);
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelCurrentRequest();
                }
            });
            mPDialog.setCanceledOnTouchOutside(false);
        }
        mPDialog.show();
    }

    /**
     * mPDialog is set to null even if dismiss throws, so the next showPDialog builds a fresh
     * dialog.
     */
    protected void dismissPDialog() {
        try {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
            }
        } catch (Exception e) {
            // no-op do nothing。
        } finally {
            mPDialog = null;
        }
    }

    protected RequestCall mRequest;

    /**
     * Cancellation is requested only through the progress dialog; with no request made yet,
     * nothing happens.
     */
    protected void cancelCurrentRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
