package com.lanmevia.solarcloud;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarcloud.application.service.DemoIntentService;
import com.lanmevia.solarcloud.application.service.DemoPushService;
import com.lanmevia.solarcloud.network.SolarUrl;
import com.lanmevia.solarcloud.util.NotificationUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Tip:应用入口,提供全局 Context;初始化网络(保存 cookie 会话)和个推
 */
public class AppContext extends Application {
    private static AppContext sInstance;

    //个推 clientId,收到前为 null
    private String mPushClientId;

    //个推消息:what 0 透传内容, what 1 clientId
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        //服务器地址(http://host:port 或 host:port),如 -Dsolarcloud.server=http://127.0.0.1:8080;没有则用 SolarUrl 中的默认值
        String server = System.getProperty("solarcloud.server");
        if (server != null && server.length() > 0) {
            SolarUrl.URLS[0][0] = server.replaceFirst("^http://", "");
            SolarUrl.URLS[0][1] = null;
        }

        //登录会话保存在 cookie 中,持久化后重启应用仍然有效
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new PersistentCookieStore(this)))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        NotificationUtil.showString(AppContext.this, (String) msg.obj);
                        break;
                    case 1:
                        mPushClientId = (String) msg.obj;
                        break;
                    default:
                        break;
                }
            }
        };

        PushManager.getInstance().initialize(this, DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);

        // 1 user, 2 engineer: an engineer build sets values/integers.xml to 2
        DeviceManager.getInstance().setCurrentVersion(getResources().getInteger(R.integer.device_manager_version));
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public String getPushClientId() {
        return mPushClientId;
    }

    public static void sendMessage(Message msg) {
        if (sInstance != null) {
            sInstance.mHandler.sendMessage(msg);
        }
    }
}
