/*
 * Splash screen that starts the app. It syncs the debug setting, fires an auto-login request when
 * a login is due, and after a fixed delay opens ActivityModelChoose and closes itself. The move to
 * the next screen does not wait for the login reply: a successful reply only refreshes the stored
 * login data, and an error is only logged.
 */
package com.lanmevia.solarcloud.application.assist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.lanmevia.solarcloud.ActivityModelChoose;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonLogin;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.ApplicationUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Tip:欢迎页面
 */
public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";
    private LinearLayout mWelcomeLinearLayout;

    /**
     * Set when a login is due but no stored credentials exist.
     */
    private boolean mIsNeedLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        initData();
    }

    private void initView() {
        mWelcomeLinearLayout = (LinearLayout) findViewById(R.id.imageview_welcome);
        //同步配置
        ApplicationUtil.syncIsDebug(getApplicationContext());
    }

    private void initData() {
        //自动登录
        autoLogin();
        //跳转界面
        delayToActivity();
    }

    /**
     * 延迟指定时间后跳转到操作页面
     */
    private void delayToActivity() {
        // Posting to the layout runs the jump on the main thread 1500 ms later, whatever the state
        // of the login is by then.
        mWelcomeLinearLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToActivity();
            }
        }, 1500);
    }

    /**
     * 跳转到一个Activity
     */
    private void jumpToActivity() {
        startActivity(new Intent(WelcomeActivity.this, ActivityModelChoose.class));
        finish();
    }

    /**
     * Credentials come from the "shared_preferences_login_data" preferences, and a request is sent
     * only when both are non-empty. A missing username or password only sets mIsNeedLogin, and
     * nothing happens when LoginDataUtil reports that no login is needed.
     */
    private void autoLogin() {
        //SharedPreferences文件名
        SharedPreferences shared = getSharedPreferences("shared_preferences_login_data", MODE_PRIVATE);
        String username = shared.getString("username", "");
        String pwd = shared.getString("password", "");
        //是否需要登录
        if (LoginDataUtil.isNeedLogin(getApplicationContext())) {
            //要登录
            if (!"".equals(username) && !"".equals(pwd)) {
                //执行自动登录操作
                SolarAPI.login(username, pwd, null, mCallback);
            } else {
                //需要跳转到登录界面
                mIsNeedLogin = true;
            }
        }
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int code) {
            Log.d(TAG, "onResponse e:" + e.toString());
        }

        @Override
        public void onResponse(String response, int i) {
            JsonLogin data = GsonUtils.toBean(JsonLogin.class, response);
            // Status 0 marks success; a null parse result or any other status leaves the login
            // data unchanged.
            if (data != null && data.status == 0) {
                //登陆成功 更新登陆时间
                LoginDataUtil.refreshLoginData();
            }
        }
    };


}
