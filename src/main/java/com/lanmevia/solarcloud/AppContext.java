package com.lanmevia.solarcloud;

import android.app.Application;

/**
 * Tip:应用入口,提供全局 Context
 */
public class AppContext extends Application {
    private static AppContext sInstance;

    //个推 clientId,收到前为 null
    private String mPushClientId;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // 1 user, 2 engineer: an engineer build sets values/integers_famA.xml to 2
        com.lanmevia.solarassist.device.device.DeviceManager.getInstance().setCurrentVersion(getResources().getInteger(R.integer.device_manager_version));
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public String getPushClientId() {
        return mPushClientId;
    }
}
