package com.lanmevia.solarcloud.feature.person.authorization.login;

import com.lanmevia.solarcloud.base.original.BaseModel;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.Callback;

/**
 * 登录数据:保存的账号密码,登录请求
 */
public class LoginModel extends BaseModel implements LoginContract.Model {
    private String mUsername;
    private String mPassword;

    public LoginModel() {
    }

    @Override
    public String getUsername() {
        return LoginDataUtil.getUsername();
    }

    @Override
    public String getPassword() {
        return LoginDataUtil.getPassword();
    }

    @Override
    public void login(String username, String password, String validateCode, Callback callback) {
        mUsername = username;
        mPassword = password;
        mRequest = SolarAPI.login(username, password, validateCode, callback);
    }

    @Override
    public boolean saveUserInfo() {
        return LoginDataUtil.saveUserInfo(mUsername, mPassword);
    }
}
