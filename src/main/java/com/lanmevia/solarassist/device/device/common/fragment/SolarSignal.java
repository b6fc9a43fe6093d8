package com.lanmevia.solarassist.device.device.common.fragment;

/**
 * 信号
 */

/* package */ class SolarSignal {
    public String name; // 名字
    public String unit; // 单位
    /**
     * A drawable resource id that setupData passes to setImageResource.
     */
    public int rsid; // 图标
}
