/*
 * Caches whether the app was built debuggable, read from the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo; isDebug returns false until syncIsDebug has run.
 */
package com.lanmevia.solarcloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tip:应用配置,缓存是否为调试版本
 */
public class ApplicationUtil {
    private static boolean sIsDebug = false;

    public static void syncIsDebug(Context context) {
        sIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }
}
