/*
 * One dictionary entry: an integer key, its display text, and a reserved flag.
 */
package com.lanmevia.solarassist.device.solar;

public class SolarTextKVItem {
    /**
     * 当前字典项的key
     */
    public int Key;
    /**
     * 当前字典项的值
     */
    public String Text;
    /**
     * 预留字段
     */
    public boolean IsReserve = false;
}
