package com.lanmevia.solarcloud.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图数据,Gson 转成 JSON 交给 echart 页面的 drawPowerLines
 * legend: 图例
 * xAxisData: X轴
 * series: 每条折线的数据
 * 字段名即页面读取的名字
 */
public class LineChart {
    public List<String> legend = new ArrayList<>();
    public List<String> xAxisData = new ArrayList<>();
    public List<Series> series = new ArrayList<>();

    public static class Series {
        public String name;
        public String type;
        public int yAxisIndex = 0;
        public List<String> data = new ArrayList<>();
    }
}
