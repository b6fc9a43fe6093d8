package com.lanmevia.solarcloud.feature.person.authorization.login;

import com.lanmevia.solarcloud.base.original.IBasePresenter;
import com.lanmevia.solarcloud.base.original.IBaseView;
import com.zhy.http.okhttp.callback.Callback;

/**
 * 登录界面的 View / Presenter / Model 约定
 */
public interface LoginContract {

    interface View extends IBaseView {
        void initData(String username, String password);

        void showVerificationLayout();

        //收到的是验证码图片(Bitmap),解码失败时为 null
        void showValidateCode(Object bitmap);

        void loginSuccess();
    }

    interface Presenter<T> extends IBasePresenter<T> {
        void initData();

        void performLogin(String username, String password, String validateCode);

        boolean checkInput(String username, String password, String validateCode);

        void getVerificationCode();
    }

    interface Model {
        String getUsername();

        String getPassword();

        void login(String username, String password, String validateCode, Callback callback);

        boolean saveUserInfo();

        void cancelCurrentRequest();
    }
}
