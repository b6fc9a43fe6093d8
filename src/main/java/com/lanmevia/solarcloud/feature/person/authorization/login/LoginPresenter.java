/*
 * Drives the login screen: it checks input, runs a two-step network login and handles the captcha,
 * reporting everything through the view held in mViewRef. performLogin first sends the app
 * language to the server. Only when that call returns an OK status does the model log in with the
 * credentials stored in fields; mLoginCallback then routes each result status to the view.
 * isRequesting blocks overlapping attempts until the chain ends, and mErrorCount counts
 * wrong-credential replies so that from the third one the captcha is shown and checked. Captcha
 * images are fetched by getVerificationCode and decoded to a Bitmap before they reach the view.
 */
package com.lanmevia.solarcloud.feature.person.authorization.login;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BasePresenter;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonLogin;
import com.lanmevia.solarcloud.data.common.NetWorkResult;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.CheckUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter<LoginContract.View>{
    private static final String TAG = LoginPresenter.class.getSimpleName();
    private static final int MAX_ERROR_COUNT = 3;
    /**
     * Set by performLogin and cleared when the language call fails or the login request finishes;
     * while it is true, further performLogin calls are ignored.
     */
    private boolean isRequesting = false;
    /**
     * username, password and validateCode are kept by performLogin so the language callback can
     * pass them to the login request later.
     */
    private String username;
    private String password;
    private String validateCode;

    private LoginContract.Model mModelData;
    /**
     * Counts wrong-credential replies since the last successful login; only an OK status resets it
     * to 0.
     */
    private int mErrorCount = 0;

    LoginPresenter() {
        mModelData = new LoginModel();
    }

    @Override
    public void initData() {
        // Stored credentials from the model prefill the view's fields.
        String username = mModelData.getUsername();
        String password = mModelData.getPassword();
        mViewRef.get().initData(username, password);
    }

    /**
     * Any language string containing "zh" gives 1 and every other string gives 2, so e.g. "en_US"
     * yields 2.
     */
    private static int getServerLanguageId() {
        String language = LanguageUtil.getApplicationLanguage();
        // 设置服务器语言 （1-中文，2-英文）
        int languageId;
        if (language.equals("zh_CN") || language.contains("zh")) {
            languageId = 1;
        } else {
            languageId = 2;
        }
        return languageId;
    }

    @Override
    public void performLogin(String username, String password, String validateCode) {
        // Only one attempt runs at a time; a call made while a request chain is open is dropped
        // without notice.
        if (!isRequesting) {
            this.username = username;
            this.password = password;
            this.validateCode = validateCode;
            // The language must be set before logging in, so the login itself is started from
            // mLanguageCallback.onResponse.
            SolarAPI.setLanguageId(getServerLanguageId(), mLanguageCallback);
            isRequesting = true;
        }
    }

    @Override
    public boolean checkInput(String userName, String password, String validateCode) {
        boolean lawful = false;
        // if error times >= 3 check verification code
        if (mErrorCount >= MAX_ERROR_COUNT) {
            if (checkUserName(userName) && checkPassword(password) && checkVerificationCode(validateCode)) {
                lawful = true;
            }
        } else {
            if (checkUserName(userName) && checkPassword(password)) {
                lawful = true;
            }
        }
        return lawful;
    }

    private boolean checkUserName(String userName) {
        boolean correct = CheckUtil.checkUserName(userName);

        if (!correct) {
            mViewRef.get().showToastLong(R.string.put_hint_username);
        }
        return correct;
    }

    private boolean checkPassword(String password) {
        boolean correct = CheckUtil.checkPassword(password);

        if (!correct) {
            mViewRef.get().showToastLong(R.string.put_hint_password);
        }
        return correct;
    }

    private boolean checkVerificationCode(String verificationCode) {
        boolean correct = CheckUtil.checkVerificationCode(verificationCode);

        if (!correct) {
            mViewRef.get().showToastLong(R.string.put_hint_code);
        }
        return correct;
    }

    @Override
    public void getVerificationCode() {
        // Shows the captcha area first, then requests a new image, which mDrawableCallBack decodes
        // and hands to the view.
        mViewRef.get().showVerificationLayout();
        SolarAPI.getCode(mDrawableCallBack);
    }

    @Override
    public void cancelCurrentRequest() {
        // Delegates to the model; isRequesting is not changed here.
        mModelData.cancelCurrentRequest();
    }

    private final StringCallback mLanguageCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            mViewRef.get().showToastLong(R.string.login_failed_network_error);
            // A network failure here ends the attempt, so the flag is cleared to allow a retry.
            isRequesting = false;
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // A result that does not parse (null) or any non-OK status stops the chain.
            if (result != null && result.status == NetWorkResult.OK) {
                mModelData.login(username, password, validateCode, mLoginCallback);
            } else {
                // no login request follows, so allow another attempt
                isRequesting = false;
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private final StringCallback mLoginCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            mViewRef.get().showToastLong(R.string.login_failed_network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            // A null result means the body did not parse as JsonLogin.
            if (result == null) {
                mViewRef.get().showToastLong(R.string.server_error);
            } else {
                switch (result.status) {
                    case NetWorkResult.OK:
                        // Success clears the error counter. The toast depends on saveUserInfo
                        // returning true, but loginSuccess is called either way.
                        mErrorCount = 0;
                        if (mModelData.saveUserInfo()) {
                            mViewRef.get().showToastLong(R.string.login_success);
                        }
                        mViewRef.get().loginSuccess();
                        break;
                    case NetWorkResult.INVALID_VERIFY_CODE: {
                        // A rejected captcha shows the captcha area and fetches a new image
                        // without raising mErrorCount.
                        mViewRef.get().showVerificationLayout();
                        getVerificationCode();
                        mViewRef.get().showToastLong(result.message);
                    }
                    break;
                    case NetWorkResult.INVALID_NAME_OF_PASSWORD:
                    case NetWorkResult.INVALID_PASSWORD: {
                        // E.g. with mErrorCount at 2, a third wrong password makes it 3, which
                        // meets MAX_ERROR_COUNT, so the captcha is shown and checkInput starts
                        // requiring it.
                        mErrorCount++;
                        if (mErrorCount >= MAX_ERROR_COUNT || result.status == NetWorkResult.INVALID_VERIFY_CODE) {
                            mViewRef.get().showVerificationLayout();
                            getVerificationCode();
                        }
                        mViewRef.get().showToastLong(result.message);
                    }
                    break;
                    case NetWorkResult.NOT_LOGIN:
                        mViewRef.get().gotoLoginActivity();
                        break;
                    default:
                        mViewRef.get().showToastLong(result.message);
                        break;
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // The flag is cleared here, once the login request has finished, rather than in
            // onResponse.
            isRequesting = false;
        }
    };

    private final Callback mDrawableCallBack = new Callback() {
        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            // Runs before onResponse; the decoded Bitmap is passed on as a plain Object.
            return BitmapFactory.decodeStream(response.body().byteStream());
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            mViewRef.get().showToastLong(R.string.verification_code_error);
        }

        @Override
        public void onResponse(Object response, int id) {
            mViewRef.get().showValidateCode(response);
        }
    };

}
