/*
 * Sets a new password for the account passed from ForgetPassword, using a code the user types in.
 * onCreate reads the "username" extra. Submit checks that both fields match and hold 6 to 100
 * characters, then sends the username, the password twice and the code. When checkResponseState
 * accepts the reply, the same credentials are used to log in, and a successful login saves them
 * and opens MainActivity. The progress dialog shown on submit stays open across both requests; it
 * is closed on the reset failure paths or in the login callback's onAfter.
 */
package com.lanmevia.solarcloud.feature.person.modification.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ResetPasswordActivity extends BaseNetActivity implements View.OnClickListener {
    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private EditText mEdtNewPassword;
    private EditText mEdtPasswordConfirm;
    private EditText mEdtVerifyCode;

    /**
     * Captured from the intent in onCreate and sent unchanged with both the reset and the login
     * requests.
     */
    private String mUserName;
    /**
     * Filled by checkNewPassword during validation, so when a request is sent it holds a value
     * that passed the length check.
     */
    private String mPassword;

    private Context mContext;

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
        initClickView();
        setupPassword();
    }

    private void initEditText() {
        mEdtNewPassword = (EditText) findViewById(R.id.reset_password);
        mEdtPasswordConfirm = (EditText) findViewById(R.id.reset_password_confirm);
        mEdtVerifyCode = (EditText) findViewById(R.id.verification_code);
    }

    private void initClickView() {
        findViewById(R.id.reset_password_submit).setOnClickListener(this);
    }

    private void initData() {
        getIntentExtra();
    }

    private void getIntentExtra() {
        Intent intent = getIntent();
        // The default argument yields "" when the key is absent from the extras.
        mUserName = intent.getExtras().getString("username", "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_password_submit) {
            resetPassword();
        }
    }

    private void resetPassword() {
        if (checkPasswordInput()) {
            showPDialog(getString(R.string.submitting_data));
            String verifyCode = mEdtVerifyCode.getText().toString().trim();
            mRequest = SolarAPI.resetPassword(mUserName, mPassword, mPassword, verifyCode, mCallback);
        }
    }
    
    /**
     * Stops at the first failure, so a mismatch shows only its own toast, and the length rule is
     * checked only when both fields agree.
     */
    private boolean checkPasswordInput() {
        if (checkDifferentPassword()) {
            return false;
        }
        return checkNewPassword();
    }

    private boolean checkNewPassword() {
        mPassword = mEdtNewPassword.getText().toString();
        return checkPassword(mPassword);
    }

    /**
     * Accepts 6 to 100 characters inclusive, so "12345" is refused and "123456" accepted.
     */
    private boolean checkPassword(String password) {
        if ("".equals(password)
                || password.length() < 6
                || password.length() > 100) {
            showToastLong(R.string.put_hint_password);
            return false;
        }
        return true;
    }

    private boolean checkDifferentPassword() {
        String paw1 = mEdtNewPassword.getText().toString();
        String paw2 = mEdtPasswordConfirm.getText().toString();
        if (paw1.equals(paw2)) {
            return false;
        } else {
            showToastLong(R.string.password_inconformity);
            return true;
        }
    }

    /**
     * Handles the reset result. An accepted reply chains straight into the login request and
     * leaves the dialog open for it; a rejected reply or a network error closes the dialog here.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            dismissPDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                mRequest = SolarAPI.login(mUserName, mPassword, null, mLoginCallback);
            } else {
                dismissPDialog();
            }
        }
    };

    /**
     * After a successful reset, a login network error just closes this screen. An accepted reply
     * saves the username and password and jumps to MainActivity. onAfter runs for each outcome, so
     * the success toast shows and the dialog closes even if login fails, since the password change
     * has already gone through.
     */
    private final StringCallback mLoginCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            finish();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                LoginDataUtil.saveUserInfo(mUserName, mPassword);
                jumpActivity(MainActivity.class, true);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            showToastShort(R.string.modify_success);
            dismissPDialog();
        }
    };

    /**
     * 禁止输入"中文"
     */
    private void setupPassword() {
        // Replaces any existing filters on both fields with the character filter below.
        mEdtNewPassword.setFilters(new InputFilter[]{filter});
        mEdtPasswordConfirm.setFilters(new InputFilter[]{filter});
    }

    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (isChinese(source.charAt(i)) || " ".contentEquals(source)) {
                    return "";// 拒绝中文和空格
                }
            }
            return null;// 保留原输入
        }
    };

    /**
     * 判断字符是否为中文字符或中文标点
     *
     * @param c char字符
     * @return 是否为中文
     */
    public static boolean isChinese(char c) {
        // Counts CJK ideographs plus general punctuation, CJK symbols and half/full-width forms.
        // So a full-width "Ａ" is rejected as well as a Chinese character.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_reset_password;
    }
}
