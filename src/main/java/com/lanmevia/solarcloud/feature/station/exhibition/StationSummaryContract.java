package com.lanmevia.solarcloud.feature.station.exhibition;

import com.lanmevia.solarcloud.base.original.IBasePresenter;
import com.lanmevia.solarcloud.base.original.IBaseView;
import com.lanmevia.solarcloud.base.original.NetworkCallback;
import com.lanmevia.solarcloud.data.bean.JsonStationBaseData;
import com.lanmevia.solarcloud.data.bean.JsonStationRealData;

import java.util.List;

/**
 * 电站看板 - 概况
 */
public interface StationSummaryContract {

    /**
     * 数据管理者
     */
    interface Model {
        /**
         * 获取实时数据
         */
        void getStationRealData(NetworkCallback callback);

        /**
         * 获取折线图数据
         */
        void getStationLineData(NetworkCallback callback);

        /**
         * 获取电站基本数据
         */
        void getStationBaseData(NetworkCallback callback);

        /**
         * 获取数据更新时间
         * @return 文本数据
         */
        String getUpdateTime();

        /**
         * 获取电站汇总信息
         */
        List<JsonStationRealData.RealData> getSummaryData();

        /**
         * 获取折线图数据
         * @return 文本数据
         */
        String getLineChartResponse();

        /**
         * 获取基本信息
         */
        JsonStationBaseData.StationInfo getStationInfo();

        /**
         * 检查折线图数据是否正常
         */
        boolean checkLineChartDataNotNull();

        /**
         * 获取电站id
         */
        int getStationId();

        /**
         * 取消当前网络请求
         */
        void cancelCurrentRequest();
    }

    /**
     * 展示层接口
     */
    interface View extends IBaseView {
        /**
         * 设置主要数据更新时间
         */
        void refreshUpdateTime(String update_time);

        /**
         * 填写主要数据
         */
        void fillSummaryData(List<JsonStationRealData.RealData> model);

        /**
         * 绘制折线图
         */
        void drawLines(String strurl);

        /**
         * 清空图表
         */
        void clearLines();

        /**
         * 设置加载进度条
         */
        void setLoadingIndicator(boolean active);

        /**
         * 显示基本数据
         */
        void exhibitBaseData(JsonStationBaseData.StationInfo model);
    }

    /**
     * 逻辑处理层接口
     *
     * @param <T> View 实例
     */
    interface Presenter<T> extends IBasePresenter<T> {
        /**
         * 获取电站数据
         */
        void getStationData();

        /**
         * 获取折线图数据
         */
        void getLineChartData();
    }
}
