/*
 * Recovers a forgotten password in two server steps behind a captcha image. onCreate loads the
 * captcha, and tapping the image reloads it. Tapping next copies the account and code into fields
 * and sends the app's language id. Only when that reply has status 0 does it send the
 * find-password request with the saved values. A successful reply opens ResetPasswordActivity with
 * the account as the "username" extra and closes this screen; a rejected one clears the code
 * field. All callbacks share mRequest and the progress dialog from the base activity.
 */
package com.lanmevia.solarcloud.feature.person.modification.password;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class ForgetPassword extends BaseNetActivity implements View.OnClickListener {
    private static final String TAG = ForgetPassword.class.getSimpleName();

    private EditText mEdtAccount;
    private EditText mEdtVerifyCode;
    private ImageView mImgVerifyCode;

    private Context mContext;
    private String account;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initEditText();
        initImageView();
        initClickView();
    }

    private void initEditText() {
        mEdtAccount = (EditText) findViewById(R.id.account);
        mEdtVerifyCode = (EditText) findViewById(R.id.verification_code);
    }

    private void initImageView() {
        mImgVerifyCode = (ImageView) findViewById(R.id.verification_image);
    }

    private void initClickView() {
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.verification_image).setOnClickListener(this);
    }

    /**
     * Stores the pending captcha request in mRequest, the same field later reused by the
     * find-password request, so each new request overwrites the previous one there.
     */
    private void initData() {
        // 获取验证码
        mRequest = SolarAPI.getCode(mDrawableCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verification_image:
                initData();
                break;
            case R.id.next:
                findPassword();
                break;
        }
    }

    /**
     * Maps the app language to the server's id: any value containing "zh" gives 1 and everything
     * else gives 2. So "zh_CN" and "zh_TW" both send 1 while "en" sends 2. The system language is
     * read only for logging and does not affect the result.
     */
    private static int getServerLanguageId() {
        String language = LanguageUtil.getApplicationLanguage();
        Log.e("应用语言：", language);
        Log.e("系统语言：", getSystemLanguage());
        int languageId;
        if (language.equals("zh_CN") || language.contains("zh")) {
            languageId = 1;
        } else {
            languageId = 2;
        }
        return languageId;
    }

    /**
     * From API 24 (N) the configuration exposes a locale list, and its first entry is used; older
     * releases only have the single locale field read in the else branch.
     */
    private static String getSystemLanguage() {
        String language;
        // android 7.0 及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    /**
     * Account and code are copied into fields before the language request is sent, because the
     * language callback later reads them to build the find-password request. The progress dialog
     * opened here is closed in mCallback.onAfter, or by the language callback when it fails.
     */
    private void findPassword() {
        showPDialog(getString(R.string.submitting_data));
        //请求语言接口id， 最后请求找回密码
        account = mEdtAccount.getText().toString().trim();
        verifyCode = mEdtVerifyCode.getText().toString().trim();
        SolarAPI.setLanguageId(getServerLanguageId(), mLanguageCallback);
    }

    /**
     * First step of the submit chain. A failed language request ends the flow with a network
     * toast, and a reply that is missing or has a nonzero status ends it without a message.
     */
    private final StringCallback mLanguageCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
            dismissPDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (jsonBase != null && jsonBase.status == 0) {
                // Uses the account and code captured in findPassword, not the current field
                // contents, so edits made while the language request is pending are not sent.
                mRequest = SolarAPI.findPassword(account, verifyCode, mCallback);
            } else {
                dismissPDialog();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * Final step of the chain; onAfter closes the dialog opened in findPassword whichever way the
     * request ended.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                Intent intent = new Intent(ForgetPassword.this, ResetPasswordActivity.class);
                // The account is read again from the field here rather than from the saved value;
                // both are trimmed the same way.
                intent.putExtra("username", mEdtAccount.getText().toString().trim());
                startActivity(intent);
                finish();
            } else {
                // Only the code is cleared, so the account stays filled in while the user must
                // enter a new code.
                mEdtVerifyCode.setText("");
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    /**
     * Loads the captcha: parseNetworkResponse decodes the response body into a Bitmap, and
     * onResponse casts that object back and shows it in the image view. dismissPDialog is also
     * called after each captcha load, whether or not it succeeded.
     */
    private final Callback mDrawableCallBack = new Callback() {

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return BitmapFactory.decodeStream(response.body().byteStream());
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            dismissPDialog();
            showToastShort(R.string.verification_code_error);
        }

        @Override
        public void onResponse(Object response, int id) {
            mImgVerifyCode.setImageBitmap((Bitmap) response);
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_forget_password;
    }
}
