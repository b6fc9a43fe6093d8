/*
 * Lists the callbacks a presenter uses to show a toast or send the user to login.
 */
package com.lanmevia.solarcloud.base.original;

import android.support.annotation.StringRes;

/**
 * description : View通用接口
 */


public interface IBaseView {

    void showToastLong(@StringRes int stringId); //显示提示
    void showToastLong(String content); //显示提示
    void gotoLoginActivity(); //登录接口过期跳转登录界面
}
