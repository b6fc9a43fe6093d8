/*
 * Parses integers with a fallback value.
 */
package com.lanmevia.solarassist.resoure.util.convert;

/**
 * 字符串转换
 */
public class StringUtil {

    /** 不是整数时返回 def */
    public static int stringConvertInt(String value, int def) {
        try {
            // Trims first, so " 42 " gives 42; null or non-numeric text returns def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
