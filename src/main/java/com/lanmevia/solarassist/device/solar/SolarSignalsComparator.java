/*
 * Orders Integer signal addresses ascending by comparing the unboxed values; a null argument
 * throws NullPointerException on unboxing.
 */
package com.lanmevia.solarassist.device.solar;

import java.util.Comparator;

/**
 * 按数值升序比较信号地址。
 */
public class SolarSignalsComparator implements Comparator<Integer> {


    @Override
    public int compare(Integer o1, Integer o2) {
        if(o1 < o2) {
            return -1;
        }
        else if(o1 > o2) {
            return 1;
        }

        return 0;
    }
}
