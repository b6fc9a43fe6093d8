package com.lanmevia.solarassist.resoure.util.system;

/**
 * 应用信息
 */
public class AppUtils {

    /** 调试版本（系统属性 solarassist.debug=true）时显示报文 */
    public static boolean isDebug() {
        return Boolean.getBoolean("solarassist.debug");
    }
}
