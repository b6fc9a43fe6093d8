/*
 * Runs the registration screen: it checks the form, sends a register request and, on success,
 * stores the credentials and logs in at once before opening MainActivity. Both password fields
 * share an InputFilter that blocks CJK characters, some punctuation blocks and spaces. Two
 * StringCallbacks chain the requests: mCallback starts the login, and mLoginCallback ends the
 * flow. Each pending call is stored in mRequest, and the progress dialog is dismissed when a step
 * stops.
 */
package com.lanmevia.solarcloud.feature.person.authorization.register;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.application.assist.LicenseActivity;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonLogin;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.CheckUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class RegisterActivity extends BaseNetActivity{
    private static final String TAG = RegisterActivity.class.getSimpleName();

    @BindView(R.id.textview_license) public TextView mTexLicense;
    @BindView(R.id.username) public EditText mEdtUsername;
    @BindView(R.id.password) public EditText mEdtPassword;
    @BindView(R.id.confirm_password) public EditText mEdtConfirmPassword;
    @BindView(R.id.phone) public EditText mEdtPhone;
    @BindView(R.id.email) public EditText mEdtEmail;

    /**
     * Holds the trimmed form values captured by getEditText; the callbacks reuse mUserName and
     * mPassword after the request returns.
     */
    private String mUserName;
    private String mPassword;
    private String mPhone;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        setupPassword();
        setupConfirmPassword();
    }

    private void initView() {
        initToolBar();
        initTextView();
    }

    private void setupPassword() {
        mEdtPassword.setFilters(new InputFilter[]{filter});
    }

    private void setupConfirmPassword() {
        mEdtConfirmPassword.setFilters(new InputFilter[]{filter});
    }

    /**
     * Rejects a whole insertion if any character in it matches; e.g. pasting "ab c" inserts
     * nothing because of the space. Returning null keeps the input as typed.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                if (isChinese(source.charAt(i)) || source.charAt(i) == ' ') {
                    return "";
                } //给不能输入的内容一个空
            }
            return null;
        }
    };

    private void initTextView() {
        if (mTexLicense != null) {
            // setFlags replaces the paint's flags, leaving only the underline flag set.
            TextPaint tp = mTexLicense.getPaint();
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_register;
    }

    @OnClick(R.id.textview_license)
    public void showLicense() {
        jumpActivity(LicenseActivity.class, false);
    }

    @OnClick(R.id.submit_register)
    public void submitRegister() {

        // Only a valid form starts the request; the progress dialog stays up until a callback
        // dismisses it.
        if (checkInput()) {
            showPDialog(getString(R.string.apply_register));
            mRequest = SolarAPI.register(mUserName, mPassword, mPhone, mEmail, mCallback);
        }
    }

    private boolean checkInput() {
        // The mismatch check runs first, on trimmed text, so e.g. "abc " and "abc" count as equal;
        // the fields are read only after it passes.
        if (checkDifferentPassword()) {
            return false;
        }

        getEditText();

        // Phone and email are sent without checks here. The username is checked before the
        // password and the checks short-circuit, so at most one hint toast appears.
        return checkUserName() && checkPassword();
    }

    /**
     * Returns true when the two passwords differ, the opposite sense of the other check methods.
     */
    private boolean checkDifferentPassword() {
        String password = mEdtPassword.getText().toString().trim();
        String confirmPassword = mEdtConfirmPassword.getText().toString().trim();

        if (!password.equals(confirmPassword)) {
            showToastLong(R.string.password_inconformity);
            return true;
        }
        return false;
    }

    private void getEditText() {
        mUserName = mEdtUsername.getText().toString().trim();
        mPassword = mEdtPassword.getText().toString().trim();
        mPhone = mEdtPhone.getText().toString().trim();
        mEmail = mEdtEmail.getText().toString().trim();
    }

    private boolean checkUserName() {
        boolean correct = CheckUtil.checkUserName(mUserName);

        if (!correct) {
            showToastLong(R.string.put_hint_username);
        }
        return correct;
    }

    private boolean checkPassword() {
        boolean correct = CheckUtil.checkPassword(mPassword);

        if (!correct) {
            showToastLong(R.string.put_hint_password);
        }
        return correct;
    }

    /**
     * True for CJK ideographs and also for general punctuation, CJK symbols and
     * halfwidth/fullwidth forms, so e.g. an em dash or a fullwidth letter is rejected too.
     */
    public static boolean isChinese(char a) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(a);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            dismissPDialog();
            showToastLong(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            // On success the typed credentials are saved and used to log in at once with no
            // captcha (null); the dialog stays up across both requests.
            if (checkResponseState(RegisterActivity.this, result)) {
                LoginDataUtil.saveUserInfo(mUserName, mPassword);
                mRequest = SolarAPI.login(mUserName, mPassword, null, mLoginCallback);
            } else {
                dismissPDialog();
            }
        }
    };

    private final StringCallback mLoginCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            // A failed login closes the screen; the registration itself has already succeeded at
            // this point.
            finish();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(RegisterActivity.this, result)) {
                jumpActivity(MainActivity.class, true);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // The toast shows after the login request and refers to the registration, which has
            // already succeeded by then.
            showToastLong(R.string.register_success);
            dismissPDialog();
        }
    };
}
