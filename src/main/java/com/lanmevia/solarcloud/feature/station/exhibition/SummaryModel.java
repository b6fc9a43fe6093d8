/*
 * Loads a station's real-time figures, base information and today's line data over the network by
 * station id, parses each JSON response into a bean kept in a field, and reports its code and
 * message to a NetworkCallback. The getters read these stored beans, so each one is valid only
 * after its matching request has delivered a response. getLineChartResponse reshapes the line data
 * into a chart object and returns it as JSON.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.util.Log;

import com.google.gson.Gson;
import com.lanmevia.solarcloud.base.original.BaseModel;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.bean.JsonStationLineData;
import com.lanmevia.solarcloud.data.bean.JsonStationRealData;
import com.lanmevia.solarcloud.data.model.LineChart;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.CheckUtil;
import com.lanmevia.solarcloud.util.DateFormatUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class SummaryModel extends BaseModel implements StationSummaryContract.Model {

    private static final String TAG = "SummaryModel";

    private int mStationId;
    private JsonStationRealData mRealData;
    private JsonStationBaseData mBaseData;
    private JsonStationLineData mLineData;

    SummaryModel(int stationId) {
        mStationId = stationId;
    }

    @Override
    public void getStationRealData(final NetworkCallback callback) {
        mRequest = SolarAPI.getStationRealData(mStationId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onResponse e:" + e.toString());
                callback.onError();
            }

            @Override
            public void onResponse(String response, int id) {
                mRealData = GsonUtils.toBean(JsonStationRealData.class, response);
                int responseCode = getResponseCode(mRealData);
                String responseMsg = getResponseMessage(mRealData);
                callback.onResponse(responseCode, responseMsg);
            }
        });
    }

    /**
     * Reads mRealData directly, so it must follow a response from getStationRealData.
     */
    @Override
    public List<JsonStationRealData.RealData> getSummaryData() {
        return mRealData.getRealData();
    }

    @Override
    public String getUpdateTime() {
        return mRealData.getUpdateTime();
    }

    @Override
    public void getStationBaseData(final NetworkCallback callback) {
        SolarAPI.getStationBaseData(mStationId, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onResponse e:" + e.toString());
                callback.onError();
            }

            @Override
            public void onResponse(String response, int id) {
                mBaseData = GsonUtils.toBean(
                        JsonStationBaseData.class, response);
                int responseCode = getResponseCode(mBaseData);
                String responseMsg = getResponseMessage(mBaseData);
                callback.onResponse(responseCode, responseMsg);
            }
        });
    }

    @Override
    public JsonStationBaseData.StationInfo getStationInfo() {
        // The schemas are sorted in place on each call. The result is null until a base-data
        // response has been parsed.
        if (mBaseData != null) {
            mBaseData.data.sortSchemas();
            return mBaseData.data;
        } else {
            return null;
        }
    }

    @Override
    public void getStationLineData(final NetworkCallback callback) {
        // Always asks for today's data, based on the device clock.
        String dateStr = DateFormatUtil.DateToFormatString("yyyy-MM-dd", new Date());
        mRequest = SolarAPI.getLineChartData(mStationId, dateStr, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onResponse e:" + e.toString());
                callback.onError();
            }

            @Override
            public void onResponse(String response, int id) {
                mLineData = GsonUtils.toBean(JsonStationLineData.class, response);
                int responseCode = getResponseCode(mLineData);
                String responseMsg = getResponseMessage(mLineData);
                callback.onResponse(responseCode, responseMsg);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Forwarded so the caller can end its loading state once the request has finished.
                callback.onAfter();
            }
        });
    }

    /**
     * Requires a prior line-data response with a non-null data list.
     */
    @Override
    public String getLineChartResponse() {
        LineChart lineChart = new LineChart();
        boolean isAddLegend = false;
        int dataSize = mLineData.data.size();
        for (int i = 0; i < dataSize; i++) {
            // Legend and series come only from the first entry with a non-empty schema list. Each
            // schema's position becomes its yAxisIndex, and names that appear only in later
            // entries match no series and are dropped.
            if (!isAddLegend && CheckUtil.checkListNotNull(mLineData.data.get(i).schemas)) {
                for (int j = 0; j < (mLineData.data.get(i).schemas.size()); j++) {
                    lineChart.legend.add(mLineData.data.get(i).schemas.get(j).name);

                    LineChart.Series series = new LineChart.Series();
                    series.name = mLineData.data.get(i).schemas.get(j).name;
                    series.type = "line";
                    series.yAxisIndex = j;
                    lineChart.series.add(series);
                }
                isAddLegend = true;
            }

            // Each entry adds one x-axis label, including entries without schemas; their points
            // are filled with "" before the next value, so each value stays under its own label.
            lineChart.xAxisData.add(mLineData.data.get(i).date);

            int schemesSize = mLineData.data.get(i).schemas == null
                    ? 0 : mLineData.data.get(i).schemas.size();
            for (int j = 0; j < schemesSize; j++) {
                for (int k = 0; k < lineChart.series.size(); k++) {
                    if (lineChart.series.get(k).name.equals(mLineData.data.get(i).schemas.get(j).name)) {
                        String value = mLineData.data.get(i).schemas.get(j).value;
                        if (value.equals("")) {
                            value = "";
                        } else {
                            // Numbers are formatted to three decimals with a '.' separator
                            // whatever the device locale, so "12.34567" becomes "12.346". An empty
                            // value stays empty.
                            value = String.format(Locale.CHINA, "%.3f",
                                    Double.parseDouble(mLineData.data.get(i).schemas.get(j).value));
                        }
                        // Padding only happens before a value is added, so a series whose last
                        // values are missing ends up shorter than xAxisData.
                        while (lineChart.series.get(k).data.size() < lineChart.xAxisData.size() - 1) {
                            lineChart.series.get(k).data.add("");
                        }
                        lineChart.series.get(k).data.add(value);
                        break;
                    }
                }
            }
        }
        Gson gson = new Gson();
        return gson.toJson(lineChart);
    }

    @Override
    public boolean checkLineChartDataNotNull() {
        // True only for a non-empty list. mLineData itself must already be set.
        return mLineData.data != null && mLineData.data.size() > 0;
    }

    @Override
    public int getStationId() {
        return mStationId;
    }
}
