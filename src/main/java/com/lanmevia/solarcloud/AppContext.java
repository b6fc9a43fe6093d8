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
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public String getPushClientId() {
        return mPushClientId;
    }
}
