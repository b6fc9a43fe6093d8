/*
 * Reports whether the app is a debug build by delegating to ApplicationUtil.
 */
package com.lanmevia.solarassist.resoure.util.system;

import com.lanmevia.solarcloud.util.ApplicationUtil;

/**
 * 应用信息
 */
public class AppUtils {

    /** 调试版本时显示报文 */
    public static boolean isDebug() {
        return ApplicationUtil.isDebug();
    }
}
