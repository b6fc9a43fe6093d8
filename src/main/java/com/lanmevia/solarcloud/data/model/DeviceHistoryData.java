/*
 * Holds chart history as parallel lists: days[i] labels the point whose value is values[i], and
 * legends names the series shown.
 */
package com.lanmevia.solarcloud.data.model;

import java.util.List;

/**
 * 展示电站详情的图表历史数据的类
 */
public class DeviceHistoryData {

    /**
     * true : false
     * data : {"legends":["总发电量"],"days":["11月04日","11月05日","11月06日","11月07日","11月08日","11月09日","11月10日","11月11日"],"values":[10.39,38.58,90.21,81.27,83.06,86.05,44.86,29.09]}
     */
    public List<String> days;
    public List<String> legends;
    public List<String> values;
}
