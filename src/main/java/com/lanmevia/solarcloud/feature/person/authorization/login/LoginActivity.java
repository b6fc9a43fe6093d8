package com.lanmevia.solarcloud.feature.person.authorization.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.application.assist.ActivityPrivacy;
import com.lanmevia.solarcloud.application.assist.LicenseActivity;
import com.lanmevia.solarcloud.base.net.BaseNetMvpActivity;
import com.lanmevia.solarcloud.feature.person.authorization.register.RegisterActivity;
import com.lanmevia.solarcloud.feature.person.modification.password.ForgetPassword;

/**
 * 登录界面:账号、密码,失败三次或服务器要求时输入验证码
 */
public class LoginActivity extends BaseNetMvpActivity<LoginContract.View, LoginContract.Presenter<LoginContract.View>>
        implements LoginContract.View, View.OnClickListener {

    private EditText mUsername;
    private EditText mPassword;
    private EditText mCode;
    private ImageView mCodeImage;
    private View mCodeLayout;

    @Override
    public LoginContract.Presenter<LoginContract.View> createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mCode = (EditText) findViewById(R.id.verification_code);
        mCodeImage = (ImageView) findViewById(R.id.verification_image);
        mCodeLayout = findViewById(R.id.login_verification_layout);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.login_privacy).setOnClickListener(this);
        mCodeImage.setOnClickListener(this);
        mPresenter.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                String username = mUsername.getText().toString().trim();
                String password = mPassword.getText().toString();
                //验证码栏显示时才发送验证码
                String code = mCodeLayout.getVisibility() == View.VISIBLE ? mCode.getText().toString().trim() : null;
                if (mPresenter.checkInput(username, password, code)) {
                    mPresenter.performLogin(username, password, code);
                }
                break;
            case R.id.verification_image:
                mPresenter.getVerificationCode();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_forget_password:
                startActivity(new Intent(this, ForgetPassword.class));
                break;
            case R.id.agreement:
                startActivity(new Intent(this, LicenseActivity.class));
                break;
            case R.id.login_privacy:
                startActivity(new Intent(this, ActivityPrivacy.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(String username, String password) {
        mUsername.setText(username);
        mPassword.setText(password);
    }

    @Override
    public void showVerificationLayout() {
        mCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showValidateCode(Object bitmap) {
        if (bitmap instanceof Bitmap) {
            mCodeImage.setImageBitmap((Bitmap) bitmap);
        } else {
            showToastLong(R.string.verification_code_error);
        }
    }

    @Override
    public void loginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
