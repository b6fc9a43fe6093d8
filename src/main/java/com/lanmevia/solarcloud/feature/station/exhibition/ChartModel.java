/*
 * Fetches a station's day, month, year and lifetime energy figures through SolarAPI and turns the
 * stored reply into chart JSON for the presenter. Each fetch parses the reply into a field, then
 * passes the status code and message to the NetworkCallback. After that, the presenter is expected
 * to call the matching check method and, if it passes, the matching JSON builder, which reads that
 * same field. Day data lives in mLineData, while the month, year and all fetches share
 * mBarChartData and mDateList, so the bar reply that arrives last is the one getBarChartResponse
 * renders.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseModel;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonStationLineData;
import com.lanmevia.solarcloud.data.bean.JsonStationMonthData;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.data.model.BarData;
import com.lanmevia.solarcloud.data.model.LineChart;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.CheckUtil;
import com.lanmevia.solarcloud.util.DateFormatUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class ChartModel extends BaseModel implements StationChartContract.Model {

    private static final String TAG = "ChartModel";
    /**
     * A value of -1 makes every fetch method return without sending a request or calling any
     * callback method.
     */
    private int mStationId;
    /**
     * Holds the last parsed month, year or all reply. It is replaced on every bar response
     * whatever its status, and checkBarChartDataNotNull reads it.
     */
    private JsonStationMonthData mBarChartData;
    /**
     * Holds the last parsed day reply. It is null until the first response, so
     * checkLineChartDataNotNull and getLineChartResponse must only run after one has arrived.
     */
    private JsonStationLineData mLineData;
    /**
     * Holds the bar entries copied from the last OK bar reply. A non-OK reply leaves them in
     * place, and getBarChartResponse reorders them in place.
     */
    private List<JsonStationMonthData.StationMonthData.Data> mDateList;


    ChartModel(int stationId) {
        super();
        mStationId = stationId;
        mDateList = new ArrayList<>();
    }

    @Override
    public void getDateLineData(Calendar calendar, final NetworkCallback callback) {
        if (mStationId != -1) {
            // The day endpoint is queried by calendar day, so the calendar is formatted to day
            // precision.
            String dateString = DateFormatUtil.DateToFormatString("yyyy-MM-dd", calendar);
            SolarAPI.getLineChartData(mStationId, dateString, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "onResponse e:" + e.toString());
                    // Only reports the failure; mLineData keeps the previous reply.
                    callback.onError();

                }

                @Override
                public void onResponse(String response, int id) {
                    // The reply is stored before the callback fires, so the presenter's onResponse
                    // can read it through the check method and getLineChartResponse.
                    mLineData = GsonUtils.toBean(JsonStationLineData.class, response);
                    int code = getResponseCode(mLineData);
                    String message = getResponseMessage(mLineData);
                    // The code is passed on, but the presenter's line callback ignores it and
                    // decides only by checkLineChartDataNotNull.
                    callback.onResponse(code, message);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Passed on so the presenter can dismiss its progress dialog.
                    callback.onAfter();
                }
            });
        }

    }

    /**
     * 获取折线图数据
     */
    @Override
    public String getLineChartResponse() {
        // Builds a single line series from the "Power" schema of each entry. oneFlag lets only the
        // first entry with a "Power" schema create the legend and the series, so the series exists
        // before the first value is added below.
        LineChart lineChart = new LineChart();
        boolean oneFlag = true;
        for (int i = 0, n = mLineData.data.size(); i < n; i++) {
            if (oneFlag && CheckUtil.checkListNotNull(mLineData.data.get(i).schemas)) {
                for (int schemaIndex = 0; schemaIndex < mLineData.data.get(i).schemas.size(); schemaIndex++) {
                    if ("Power".equals(mLineData.data.get(i).schemas.get(schemaIndex).code)) {
                        lineChart.legend.add(mLineData.data.get(i).schemas.get(schemaIndex).name);
                        LineChart.Series series = new LineChart.Series();
                        series.name = mLineData.data.get(i).schemas.get(schemaIndex).name;
                        series.type = "line";
                        lineChart.series.add(series);
                        oneFlag = false;
                        break;
                    }
                }
            }
            // Every entry adds an x value. An entry with no "Power" schema gets an empty point
            // once a later value is added, so each value stays under its own x value.
            lineChart.xAxisData.add(mLineData.data.get(i).date);
            // A null schemas list counts as zero schemas, so the entry still gets its x value but
            // no point.
            for (int schemaIndex = 0, schemaCount = mLineData.data.get(i).schemas == null ? 0 : mLineData.data.get(i).schemas.size(); schemaIndex < schemaCount; schemaIndex++) {
                if ("Power".equals(mLineData.data.get(i).schemas.get(schemaIndex).code)) {
                    String value;
                    // An empty value stays an empty string so the point shows as a gap. Any other
                    // value is parsed and printed with three decimals; for example, "1.5" becomes
                    // "1.500".
                    if(mLineData.data.get(i).schemas.get(schemaIndex).value.equals("")){
                        value ="";
                    }else{
                        double number = Double.parseDouble(mLineData.data.get(i).schemas.get(schemaIndex).value);
                        value = String.format(Locale.CHINA, "%.3f", number);
                    }
                    // Pads with empty points until there is one fewer point than x values, so this
                    // value lands at its own date's index. Example: entries 0 and 1 lack "Power"
                    // and entry 2 has it. At this point there are 3 x values and no points, so two
                    // "" are added and the value becomes the third point. Entries after the last
                    // "Power" value add x values but no padding.
                    while (lineChart.series.get(0).data.size() < lineChart.xAxisData.size() - 1) {
                        lineChart.series.get(0).data.add("");
                    }
                    lineChart.series.get(0).data.add(value);
                    // Only the first "Power" schema of an entry is used.
                    break;
                }

            }
        }
        Gson gson = new Gson();
        return gson.toJson(lineChart);
    }

    @Override
    public boolean checkLineChartDataNotNull() {
        // Reads mLineData, so the result reflects the most recent day response.
        return mLineData.data != null && mLineData.data.size() > 0;
    }

    @Override
    public void getMonthBarData(Calendar calendar, final NetworkCallback callback) {
        if (mStationId != -1) {
            // The month endpoint is queried by year and month only.
            String dateString = DateFormatUtil.DateToFormatString("yyyy-MM", calendar);
            SolarAPI.getStationMonthData(mStationId, dateString, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "onResponse e:" + e.toString());
                    callback.onError();
                }

                @Override
                public void onResponse(String response, int id) {
                    mBarChartData = GsonUtils.toBean(JsonStationMonthData.class, response);
                    // mDateList is refilled only for an OK status. On any other status,
                    // mBarChartData already holds the new reply while mDateList keeps the previous
                    // entries.
                    if (mBarChartData.status == NetWorkResult.OK) {
                        mDateList.clear();
                        // An OK reply without lists still clears mDateList.
                        if (checkBarChartDataNotNull()) {
                            mDateList.addAll(mBarChartData.data.lists);
                        }
                    }
                    int code = getResponseCode(mBarChartData);
                    String message = getResponseMessage(mBarChartData);
                    callback.onResponse(code, message);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    callback.onAfter();
                }
            });
        }


    }

    @Override
    public boolean checkBarChartDataNotNull() {
        // Checks the stored reply, not mDateList. The presenter builds the bar JSON only when this
        // returns true.
        return mBarChartData.data != null &&
                mBarChartData.data.lists != null && mBarChartData.data.lists.size() > 0;
    }

    @Override
    public String getBarChartResponse(String type) {
        Context context = AppContext.getInstance();
        BarData barData = new BarData();
        //初始化 图例类型
        String name;
        // The legend and the series share one localized name chosen by the presenter's type. Any
        // type other than month or all, TYPE_YEAR included, gets the month_energy string.
        if (type.equals(ChartPresenter.TYPE_MONTH)) {
            name = context.getString(R.string.daily_energy);
        } else if (type.equals(ChartPresenter.TYPE_ALL)) {
            name = context.getString(R.string.year_energy);
        } else {
            name = context.getString(R.string.month_energy);
        }
        barData.legends.add(name);
        BarData.Series series = new BarData.Series();
        series.name = name;
        series.type = "bar";
        // 将数组按date从小到大排序
        for (int i = 0, s = mDateList.size(); i < s; i++) {
            // For each i, swaps entries i and j whenever i's date is smaller, for every j except
            // the last index. This changes mDateList itself, so the field stays reordered after
            // the call.
            for (int j = 0; j < mDateList.size() - 1; j++) {
                if (mDateList.get(i).date < mDateList.get(j).date) {
                    JsonStationMonthData.StationMonthData.Data temp = mDateList.get(i);
                    mDateList.set(i, mDateList.get(j));
                    mDateList.set(j, temp);
                }
            }
        }
        //逐个添加
        for (int i = 0, n = mDateList.size(); i < n; i++) {
            // Dates are numbers turned into x labels by string concatenation. Values go into the
            // series unchanged, which keeps label i paired with value i.
            barData.xAxisData.add(mDateList.get(i).date + "");
            series.data.add(mDateList.get(i).value);
        }
        // 末尾追加一个空白占位项
        barData.xAxisData.add("");
        // The extra slot makes xAxisData and series.data one longer than the entry count. For
        // example, 5 entries give 6 labels, with "" as the last label and "-" as the last value.
        series.data.add("-");
        barData.series.add(series);
        //生成json
        Gson gson = new Gson();
        String json = gson.toJson(barData);
        Log.d(TAG, "onResponse: " + json);
        return json;
    }

    @Override
    public void getYearBarData(Calendar calendar, final NetworkCallback callback) {
        if (mStationId != -1) {
            // The year endpoint is queried by year only.
            String dateString = DateFormatUtil.DateToFormatString("yyyy", calendar);
            SolarAPI.getStationYearData(mStationId, dateString, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "onResponse e:" + e.toString());
                    callback.onError();
                }

                @Override
                public void onResponse(String response, int id) {
                    mBarChartData = GsonUtils.toBean(JsonStationMonthData.class, response);
                    // As for the month: only a status of 0 carries the lists.
                    if (mBarChartData.status == NetWorkResult.OK) {
                        mDateList.clear();
                        if (checkBarChartDataNotNull()) {
                            mDateList.addAll(mBarChartData.data.lists);
                        }
                    }
                    int code = getResponseCode(mBarChartData);
                    String message = getResponseMessage(mBarChartData);
                    callback.onResponse(code, message);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    callback.onAfter();
                }
            });
        }
    }

    @Override
    public void getAllBarData(Calendar calendar, final NetworkCallback callback) {
        if (mStationId != -1) {
            DateFormatUtil.DateToFormatString("yyyy", calendar);
            // The lifetime endpoint takes only the station id, so the calendar plays no part in
            // this request.
            SolarAPI.getStationAllData(mStationId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.d(TAG, "onResponse e:" + e.toString());
                    callback.onError();
                }

                @Override
                public void onResponse(String response, int id) {
                    mBarChartData = GsonUtils.toBean(JsonStationMonthData.class, response);
                    // As for the month: only a status of 0 carries the lists.
                    if (mBarChartData.status == NetWorkResult.OK) {
                        mDateList.clear();
                        if (checkBarChartDataNotNull()) {
                            mDateList.addAll(mBarChartData.data.lists);
                        }
                    }
                    int code = getResponseCode(mBarChartData);
                    String message = getResponseMessage(mBarChartData);
                    callback.onResponse(code, message);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    callback.onAfter();
                }
            });
        }
    }


}
