/*
 * Changes the signed-in user's password and then logs in again with it. A captcha is loaded on
 * start and reloaded by tapping it. The three password fields reject CJK characters, wider
 * punctuation and spaces as they are typed. Submitting validates the input and sends the old
 * password, the new password twice and the code. On success it stores the new password and logs in
 * with the saved username, keeping the progress dialog open until the login finishes. The
 * validation methods also fill mOldPassword and mNewPassword, which the request and login steps
 * read afterwards, so validation must run first.
 */
package com.lanmevia.solarcloud.feature.person.modification.password;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class ModifyPasswordActivity extends BaseNetActivity implements View.OnClickListener {
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    private EditText mEdtOldPassword;
    private EditText mEdtNewPassword;
    private EditText mEdtPasswordConfirm;
    private EditText mEdtVerifyCode;
    private ImageView mImgVerifyCode;

    /**
     * Set as side effects of checkOldPassword and checkNewPassword; modifyPassword and login send
     * whatever these hold at that moment.
     */
    private String mOldPassword;
    private String mNewPassword;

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
        initImageView();
        initClickView();
        setupPassword();
    }

    private void initEditText() {
        mEdtOldPassword = (EditText) findViewById(R.id.old_password);
        mEdtNewPassword = (EditText) findViewById(R.id.new_password);
        mEdtPasswordConfirm = (EditText) findViewById(R.id.new_password_confirm);
        mEdtVerifyCode = (EditText) findViewById(R.id.verification_code);
    }

    private void initImageView() {
        mImgVerifyCode = (ImageView) findViewById(R.id.verification_image);
    }

    private void initClickView() {
        findViewById(R.id.modify_password_submit).setOnClickListener(this);
        findViewById(R.id.verification_image).setOnClickListener(this);
    }

    private void initData() {
        // 获取验证码
        SolarAPI.getCode(mDrawableCallBack);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_password_submit) {
            modifyPasswordConfirm();
        } else if (v.getId() == R.id.verification_image) {
            initData();
        }
    }

    private void modifyPasswordConfirm() {
        if (checkPasswordInput()) {
            modifyPassword();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees at most one
     * toast: the mismatch first, then the old password, then the new one. For example, new
     * "abc123" with confirm "abc124" shows only the mismatch message, and no length check runs.
     */
    private boolean checkPasswordInput() {
        if (checkDifferentPassword()) {
            return false;
        }
        return checkOldPassword() && checkNewPassword();
    }

    private boolean checkOldPassword() {
        mOldPassword = mEdtOldPassword.getText().toString();
        return checkPassword(mOldPassword);
    }

    private boolean checkNewPassword() {
        mNewPassword = mEdtNewPassword.getText().toString();
        return checkPassword(mNewPassword);
    }

    /**
     * Accepts 6 to 100 characters inclusive; the empty test is already covered by the minimum. For
     * example "12345" fails and "123456" passes.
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

    /**
     * Returns true when the two fields differ, the reverse sense of the other checks, which is why
     * checkPasswordInput returns false when it is true.
     */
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
     * The new password fills both the new and confirm slots, since the two fields were already
     * compared. On success, the dialog opened here stays up through the follow-up login.
     */
    private void modifyPassword() {
        showPDialog(getString(R.string.submitting_data));
        String verifyCode = mEdtVerifyCode.getText().toString().trim();
        mRequest = SolarAPI.modifyPassword(mOldPassword, mNewPassword, mNewPassword, verifyCode, mCallback);
    }

    /**
     * This callback has no onAfter, so each branch that ends the flow dismisses the dialog itself;
     * the success branch leaves it for mLoginCallback to close.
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
                // The password is saved before the login request is sent, so the stored password
                // is updated even if the login then fails.
                LoginDataUtil.savePassword(mNewPassword);
                login();
            } else {
                dismissPDialog();
            }
        }
    };

    /**
     * The username comes from the private "shared_preferences_login_data" preferences under the
     * "username" key, and falls back to "" when it is absent.
     */
    private void login() {
        SharedPreferences sp = getSharedPreferences("shared_preferences_login_data", MODE_PRIVATE);
        mRequest = SolarAPI.login(sp.getString("username", ""), mNewPassword, null, mLoginCallback);
    }

    /**
     * Ends the flow. A network error sends the user to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * and a reply accepted by checkResponseState just closes this screen. onAfter runs for both
     * outcomes, so the success toast for the already changed password appears and the dialog
     * closes even when login fails.
     */
    private final StringCallback mLoginCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            mContext.startActivity(intent);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (checkResponseState(mContext, jsonBase)) {
                finish();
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
     * The captcha bitmap is decoded from the response body in parseNetworkResponse and handed to
     * onResponse, which sets it on the image view.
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
    };

    /**
     * 禁止输入"中文"
     */
    private void setupPassword() {
        // setFilters replaces any filters a field already had with this single one.
        mEdtNewPassword.setFilters(new InputFilter[]{filter});
        mEdtOldPassword.setFilters(new InputFilter[]{filter});
        mEdtPasswordConfirm.setFilters(new InputFilter[]{filter});
    }

    /**
     * Rejects the whole inserted chunk if any character belongs to a listed block or is a space.
     * Returning "" drops the insertion and null keeps it unchanged. For example, typing "中" or " "
     * is refused, and so is pasting "a b".
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (isChinese(source.charAt(i)) || source.charAt(i) == ' ') {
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
        // Besides CJK ideographs, the general punctuation and half/full-width form blocks also
        // count. So an em dash or a full-width letter such as "Ａ" is rejected by the filter as
        // well.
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
        return R.layout.activity_modify_password;
    }
}
