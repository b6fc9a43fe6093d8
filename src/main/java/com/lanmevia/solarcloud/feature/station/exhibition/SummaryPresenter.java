/*
 * Loads one station's summary for its view: real-time figures, base info and a line chart. The
 * model fetches each of these and reports to its own callback. getStationData starts the real-time
 * and base requests together, and getLineChartData starts the chart request. On an accepted
 * response each callback reads the parsed result back from the model and passes it to the view.
 * Every callback touches the view only while isViewAttach holds, and any network error shows the
 * same long toast.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BasePresenter;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.bean.JsonStationRealData;

import java.util.List;

public class SummaryPresenter extends BasePresenter<StationSummaryContract.View>
        implements StationSummaryContract.Presenter<StationSummaryContract.View> {

    /**
     * Built from the station id in the constructor; setModel can replace it afterwards.
     */
    private StationSummaryContract.Model mModel;

    public SummaryPresenter(int stationId) {
        mModel = new SummaryModel(stationId);
    }

    @Override
    public void getStationData() {
        // A station id of -1 means no station was given, so no request starts and the loading
        // indicator is left unchanged.
        if (mModel.getStationId() != -1) {
            // The indicator switched on here is switched off only in the line-chart callback's
            // onAfter, not by the two requests started below.
            mViewRef.get().setLoadingIndicator(true);
            // These two requests are independent, so their responses may arrive and fill the view
            // in either order.
            mModel.getStationRealData(mRealDataCallback);
            mModel.getStationBaseData(mBaseDataCallback);
        }
    }

    @Override
    public void getLineChartData() {
        if (mModel.getStationId() != -1) {
            mModel.getStationLineData(mLineCallback);
        }
    }

    @Override
    public void cancelCurrentRequest(){
        mModel.cancelCurrentRequest();    //取消当前Network请求
    }

    private final NetworkCallback mRealDataCallback = new NetworkCallback() {
        @Override
        public void onError() {
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int statusCode, String data) {
            if (isViewAttach() && checkResponseState(statusCode, data)) {
                List<JsonStationRealData.RealData> dataList = mModel.getSummaryData();
                /* 将实时数据展示到UI上 */
                mViewRef.get().fillSummaryData(dataList);

                String updateTime = mModel.getUpdateTime();
                mViewRef.get().refreshUpdateTime(updateTime);
            }
        }

        @Override
        public void onAfter() {
            // Here do nothing.
        }
    };

    private final NetworkCallback mBaseDataCallback = new NetworkCallback() {
        @Override
        public void onError() {
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int statusCode, String data) {
            if (isViewAttach() && checkResponseState(statusCode, data)) {
                JsonStationBaseData.StationInfo stationInfo = mModel.getStationInfo();
                /* 将站点基础数据展示到UI上 */
                mViewRef.get().exhibitBaseData(stationInfo);
            }
        }

        @Override
        public void onAfter() {
            // DO nothing here.
        }
    };

    private final NetworkCallback mLineCallback = new NetworkCallback() {
        @Override
        public void onError() {
            if (isViewAttach()) {
                mViewRef.get().showToastLong(R.string.network_error);
            }
        }

        @Override
        public void onResponse(int statusCode, String data) {
            if (isViewAttach() && checkResponseState(statusCode, data)) {
                // When the model reports no chart data, lines already drawn are cleared rather
                // than left showing an earlier result.
                if (mModel.checkLineChartDataNotNull()) {
                    String dataJson = mModel.getLineChartResponse();
                    mViewRef.get().drawLines(dataJson);
                } else {
                    mViewRef.get().clearLines();
                }
            }
        }

        @Override
        public void onAfter() {
            // Ends the loading state that getStationData began.
            if (isViewAttach()) {
                mViewRef.get().setLoadingIndicator(false);
            }
        }
    };

    public void setModel(StationSummaryContract.Model model) {
        this.mModel = model;
    }
}
