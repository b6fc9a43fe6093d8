/*
 * Holds one overview screen's setup, the main and four signal settings plus the refresh callback,
 * and passes itself to a fragment through apply.
 */
package com.lanmevia.solarassist.device.device.common.fragment;

/**
 * 设备首页配置
 */

/* package */ class OverViewParam {
    public SolarSignal main; // 主要信号
    public SolarSignal a;
    public SolarSignal b;
    public SolarSignal c;
    public SolarSignal d;
    public FragmentDeviceMainOverview.OnDataRefresh onDataRefresh; // 数据刷新通知

    public void apply(FragmentDeviceMainOverview overview) {
        overview.setParams(this);
    }
}
