package com.lanmevia.solarcloud.feature.station.exhibition;

import com.lanmevia.solarcloud.base.original.IBasePresenter;
import com.lanmevia.solarcloud.base.original.IBaseView;
import com.lanmevia.solarcloud.base.original.NetworkCallback;

import java.util.Calendar;

/**
 * 电站看板 - 图表
 */
public interface StationChartContract {

    /**
     * 数据管理者
     */
    interface Model {
        /**
         * 获取日曲线数据
         */
        void getDateLineData(Calendar in_calendar, NetworkCallback callback);

        /**
         * 获取月电量数据
         */
        void getMonthBarData(Calendar in_calendar, NetworkCallback callback);

        /**
         * 获取年电量数据
         */
        void getYearBarData(Calendar in_calendar, NetworkCallback callback);

        /**
         * 获取总电量数据
         */
        void getAllBarData(Calendar in_calendar, NetworkCallback callback);

        /**
         * 获取数据处理结果
         */
        String getBarChartResponse(String period);

        /***
         * 获取电站折线图返回的值
         */
        String getLineChartResponse();

        /**
         * 检查电能数据是否为空
         * @return 是否为非空数据
         */
        boolean checkBarChartDataNotNull();

        /**
         * 检查功率数据是否为空
         * @return 是否为非空数据
         */
        boolean checkLineChartDataNotNull();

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
         * 绘制折线图
         */
        void drawLineChart(String strurl);

        /**
         * 绘制直方图
         *
         */
        void drawBarChart(String strurl);

        /**
         * 显示加载提示框
         */
        void showPDialog();

        /**
         * 隐藏加载提示框
         */
        void dismissPDialog();

        /**
         * 设置选择时间文本
         *
         * @param text 文本
         */
        void setTimeText(String text);

        /**
         * 清空图表
         */
        void clearChart();
    }

    /**
     * 逻辑处理层接口
     *
     * @param <T> View 实例
     */
    interface Presenter<T> extends IBasePresenter<T> {

        /**
         * 设置时间选择文本
         */
        void setTimeText();

        /**
         * 设置时间选择器
         */
        void setonDateSet(int mYear, int mMonth, int mDay);

        /**
         * 选择日
         */
        void clickRadioDay();

        /**
         * 选择月
         */
        void clickRadioMonth();

        /**
         * 选择年
         */
        void clickRadioYear();

        /**
         * 选择总
         */
        void clickRadioAll();

        /**
         * 点击左箭头
         */
        void clickLeft();

        /**
         * 点击右箭头
         */
        void clickRight();

        /**
         * 日曲线，先获取数据，然后绘制图表
         */
        void getDateLineData();

        /**
         * 月图表，先获取数据，然后绘制图表
         */
        void getMonthBarData();

        /**
         * 年图表，先获取数据，然后绘制图表
         */
        void getYearBarData();

        /**
         * 总图表，先获取数据，然后绘制图表
         */
        void getAllBarData();

        /**
         * 获取时间选择标题
         */
        String getTimePickerTitle();

        /**
         * 获取用户选择时间
         */
        Calendar getChooseCalendar();
    }
}
