/*
 * Holds a bar chart's legend names, x-axis labels and series, all as strings.
 */
package com.lanmevia.solarcloud.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * legends: 图例
 * xAxisData: X轴
 * series: series数据
 */
public class BarData {
    public List<String> legends;
    public List<String> xAxisData;
    public List<Series> series;// 柱状图的数据

    public BarData() {
        legends = new ArrayList<>();
        xAxisData = new ArrayList<>();
        series = new ArrayList<>();
        // Both lists start non-empty: a new chart has one x label "0" and each new series holds
        // one value "-". Appending keeps that placeholder as the first entry.
        xAxisData.add("0");
    }

    public static class Series {
        public String name;
        public String type;
        public List<String> data;
        public int yAxisIndex = 0;

        public Series() {
            data = new ArrayList<>();
            data.add("-");
        }
    }
}
