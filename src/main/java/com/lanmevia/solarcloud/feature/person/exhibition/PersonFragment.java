package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.application.assist.AboutUsActivity;
import com.lanmevia.solarcloud.application.assist.ActivityPrivacy;
import com.lanmevia.solarcloud.application.assist.ApplicationSettingActivity;
import com.lanmevia.solarcloud.application.update.UpdateManager;
import com.lanmevia.solarcloud.base.original.BaseFragment;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.data.bean.JsonPersonInfo;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.feature.person.modification.info.UserAlarmActivity;
import com.lanmevia.solarcloud.feature.person.modification.password.ModifyPasswordActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 我的:个人信息及保存、邮箱验证,以及设置、群组、分享请求、好友、告警、修改密码、关于、隐私、检查更新、退出登录
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {

    private TextView mLoginName;
    private EditText mNickName;
    private EditText mMobile;
    private EditText mEmail;
    private TextView mEmailState;
    private EditText mEmailCode;
    private ImageView mImageRed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        mLoginName = (TextView) view.findViewById(R.id.person_login_name);
        mNickName = (EditText) view.findViewById(R.id.person_nickname);
        mMobile = (EditText) view.findViewById(R.id.person_mobile);
        mEmail = (EditText) view.findViewById(R.id.person_email);
        mEmailState = (TextView) view.findViewById(R.id.person_email_state);
        mEmailCode = (EditText) view.findViewById(R.id.person_email_code);
        mImageRed = (ImageView) view.findViewById(R.id.image_alert_person);
        int[] ids = {R.id.person_save, R.id.person_email_send, R.id.person_email_verify, R.id.person_setting,
                R.id.person_group, R.id.person_share_request, R.id.person_friends, R.id.person_alarm,
                R.id.person_modify_password, R.id.person_about, R.id.person_privacy, R.id.person_update,
                R.id.person_logout};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        mRequest = SolarAPI.getPersonInfo(mInfoCallback);
        return view;
    }

    /**
     * 收到告警推送时显示红点
     */
    public void setImage() {
        mImageRed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_save:
                JsonPersonInfo.Person person = new JsonPersonInfo.Person();
                person.nickName = mNickName.getText().toString().trim();
                person.mobile = mMobile.getText().toString().trim();
                person.email = mEmail.getText().toString().trim();
                showPDialog(getString(R.string.submitting_data));
                mRequest = SolarAPI.savePersonInfo(person, mSaveCallback);
                break;
            case R.id.person_email_send:
                showPDialog(getString(R.string.submitting_data));
                mRequest = SolarAPI.getEmailCode(mEmail.getText().toString().trim(), mEmailCallback);
                break;
            case R.id.person_email_verify:
                showPDialog(getString(R.string.submitting_data));
                mRequest = SolarAPI.authorizeEmail(mEmailCode.getText().toString().trim(), mSaveCallback);
                break;
            case R.id.person_setting:
                jumpActivity(ApplicationSettingActivity.class);
                break;
            case R.id.person_group:
                jumpActivity(MyGroupActivity.class);
                break;
            case R.id.person_share_request:
                jumpActivity(ShareRequestActivity.class);
                break;
            case R.id.person_friends:
                jumpActivity(SocialInfoActivity.class);
                break;
            case R.id.person_alarm:
                mImageRed.setVisibility(View.GONE);
                jumpActivity(UserAlarmActivity.class);
                break;
            case R.id.person_modify_password:
                jumpActivity(ModifyPasswordActivity.class);
                break;
            case R.id.person_about:
                jumpActivity(AboutUsActivity.class);
                break;
            case R.id.person_privacy:
                jumpActivity(ActivityPrivacy.class);
                break;
            case R.id.person_update:
                new UpdateManager(getActivity(), true).checkUpdate();
                break;
            case R.id.person_logout:
                showPDialog(getString(R.string.submitting_data));
                mRequest = SolarAPI.logout(mLogoutCallback);
                break;
            default:
                break;
        }
    }

    private void showPerson(JsonPersonInfo.Person person) {
        mLoginName.setText(person.loginName);
        mNickName.setText(person.nickName);
        mMobile.setText(person.mobile);
        mEmail.setText(person.email);
        boolean validated = "true".equalsIgnoreCase(person.emailValidated) || "1".equals(person.emailValidated);
        mEmailState.setText(validated ? R.string.email_validated : R.string.email_not_validated);
    }

    private final StringCallback mInfoCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastLong(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonPersonInfo result = GsonUtils.toBean(JsonPersonInfo.class, response);
            if (checkResponseState(getActivity(), result) && result.data != null) {
                showPerson(result.data);
            }
        }
    };

    //保存信息和验证邮箱后重新获取个人信息
    private final StringCallback mSaveCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastLong(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            if (checkResponseState(getActivity(), GsonUtils.toBean(JsonBase.class, response))) {
                showToastLong(R.string.modify_success);
                mRequest = SolarAPI.getPersonInfo(mInfoCallback);
            }
        }

        @Override
        public void onAfter(int id) {
            dismissPDialog();
        }
    };

    private final StringCallback mEmailCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastLong(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            if (checkResponseState(getActivity(), GsonUtils.toBean(JsonBase.class, response))) {
                showToastLong(R.string.email_code_sent);
            }
        }

        @Override
        public void onAfter(int id) {
            dismissPDialog();
        }
    };

    //无论服务器是否答复,本地都清除登录信息并回到登录界面
    private final StringCallback mLogoutCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
        }

        @Override
        public void onAfter(int id) {
            dismissPDialog();
            if (getActivity() == null) {
                return;
            }
            LoginDataUtil.cleanLoginData(getActivity());
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }
    };
}
