/*
 * Settings screen with four actions: picking a backend server (offered only in debug builds),
 * picking the app language, opening the user agreement and switching alarm pushes on or off. Each
 * picker is a single-choice AlertDialog. The server choice applies at once, while language and
 * alarm choices go through SolarAPI and report back in mLanguageCallback or mBindCallback. A
 * language is applied to the resources only after the server accepts it; the task is then cleared
 * and the process ended, and the app reopens at ActivityModelChoose.
 */
package com.lanmevia.solarcloud.application.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmevia.solarcloud.ActivityModelChoose;
import com.lanmevia.solarcloud.AppContext;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.net.BaseNetActivity;
import com.lanmevia.solarcloud.data.bean.JsonBase;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.network.SolarAPI;
import com.lanmevia.solarcloud.network.SolarUrl;
import com.lanmevia.solarcloud.util.ApplicationUtil;
import com.lanmevia.solarcloud.util.GsonUtils;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.lanmevia.solarcloud.util.LoginDataUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import okhttp3.Call;

/**
 * Tip:应用设置
 */
public class ApplicationSettingActivity extends BaseNetActivity {


    @BindView(R.id.select_server)
    public TextView mTexSelectServer;

    @BindView(R.id.agreement)
    public TextView mUserAgreement;

    @BindView(R.id.alarm)
    public TextView mUserAlarm;

    /**
     * Kept for the response callbacks, which pass it to checkResponseState.
     */
    private Context mContext;
    /**
     * Language id sent to the server. It equals the picked row for rows 1 and 2, and becomes 1 or
     * 2 from the system language when row 0 is picked.
     */
    private int sign = 0;
    private int choose = 0;

    @Override
    public int getContentViewId() {
        return R.layout.activity_application_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {
        initToolBar();
        showView();
    }

    private void showView() {
        // Server switching is offered only in debug builds; in other builds the row is hidden.
        if (!ApplicationUtil.isDebug()) {
            mTexSelectServer.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.select_server)
    public void selectServer() {
        // Dialog labels are the first column of each SolarUrl.URLS row, and the preselected row is
        // the current NETWORK_MODE, so the list order must match the mode indexes.
        final int length = SolarUrl.URLS.length;
        String[] items = new String[length];
        for (int i = 0; i < length; i++) {
            items[i] = SolarUrl.URLS[i][0];
        }
        final int index = SolarUrl.NETWORK_MODE;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_server))
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Tapping the server that is already active only closes the dialog. Any
                        // other row changes the global NETWORK_MODE, stores the cloud module and
                        // sends the user to LoginActivity.
                        if (index == which) {
                            return;
                        }
                        SolarUrl.NETWORK_MODE = which;
                        LoginDataUtil.saveModule(ActivityModelChoose.MODULE_CLOUD);
                        jumpActivity(LoginActivity.class, true);
                    }
                }).create().show();
    }

    @OnClick(R.id.select_language)
    public void changeLanguage() {
        // On API 24 (Nougat) and later, only a toast is shown and the language dialog is not
        // offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Toast.makeText(ApplicationSettingActivity.this, R.string.change_language_not_support, Toast.LENGTH_LONG).show();
        } else {
            selectLanguage();
        }
    }

    @OnClick(R.id.agreement)
    public void userAgreement(){
        startActivity(new Intent(ApplicationSettingActivity.this,LicenseActivity.class));
    }

    private String clientid;
    SharedPreferences.Editor editor;
    @OnClick(R.id.alarm)
    public void userAlarm(){
        // The client id may be null; then either choice only shows a failure toast and leaves the
        // stored switch as it was.
        clientid=AppContext.getInstance().getPushClientId();

        SharedPreferences alarmPreferences=getSharedPreferences("is",MODE_PRIVATE);
        // The switch is kept under key "isfer" in preferences file "is" and defaults to on. A
        // stored on preselects row 0, and a stored off preselects row 1.
        boolean alarmOn=alarmPreferences.getBoolean("isfer",true);
        editor=alarmPreferences.edit();
        if (alarmOn){
            checkedItem=0;
        }else {
            checkedItem=1;
        }
        String[]  alarmSwitchItems=getResources().getStringArray(R.array.alarm_switch);
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(alarmSwitchItems, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which==0){
                            if (clientid!=null){
                                SolarAPI.bindClientid(clientid, mBindCallback);
                                // The preference is committed right after the request is issued,
                                // without waiting for mBindCallback, so it keeps the user's choice
                                // even if the callback later reports an error.
                                editor.putBoolean("isfer",true);
                                editor.commit();
                            }else {
                                showToastShort(R.string.alarm_set_fail);
                            }
                        }else if (which==1){
                            if (clientid!=null){
                                SolarAPI.unBindClientid(clientid, mBindCallback);
                                editor.putBoolean("isfer",false);
                                editor.commit();
                            }else {
                                showToastShort(R.string.alarm_set_fail);
                            }
                        }
                    }
                }).create().show();
    }

    private int checkedItem=1;

    public void selectLanguage() {
        // Rows 1 and 2 are sent to the server as language ids directly. Row 0 is first resolved
        // from the device language: for example, a system language "zh" sends id 1 and "de" sends
        // id 2. Picking the current row does nothing.
        final int lastLanguageIndex = LanguageUtil.getLanguageIndex();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_language))
                .setSingleChoiceItems(getResources().getStringArray(R.array.language), lastLanguageIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (lastLanguageIndex != which) {
                            choose = which;
                            sign = which;

                            if (which == 1 || which == 2) {
                                showPDialog(getString(R.string.getting_data));
                                SolarAPI.setLanguageId(which, mLanguageCallback);

                            } else if (which == 0) {
                                String lang = getSystemLanguage();
                                showPDialog(getString(R.string.getting_data));
                                if ("zh_CN".equals(lang) || lang.contains("zh")) {
                                    sign = 1;
                                    SolarAPI.setLanguageId(sign, mLanguageCallback);
                                } else {
                                    sign = 2;
                                    SolarAPI.setLanguageId(sign, mLanguageCallback);
                                }
                            }
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();

    }

    /**
     * Reads the system-wide Resources rather than the app's own, so it reports the device language
     * even after the app has overridden its locale; API 24+ takes the first locale in the list.
     */
    private static String getSystemLanguage() {
        final String lang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        return lang;
    }

    /**
     * Stores the language and applies it, then restarts. If LanguageUtil.setLanguage reports
     * failure, the resources are not updated and a toast asks the user to try again.
     */
    private void updateLanguageConfiguration(int which) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        boolean success = setConfiguration(config, which);

        if (success) {
            updateSetConfiguration(resources, config);
            clearTaskAndStartActivity();
        } else {
            showToastLong("commit error, please try again");
        }
    }

    /**
     * Maps a language id to a locale and a stored value: 1 gives simplified Chinese and "zh_CN", 2
     * gives English and "en", and anything else, including 0, gives the system locale and
     * "default". The configuration's locale is changed before storing, even when the result is
     * false.
     */
    private boolean setConfiguration(Configuration configuration, int which) {
        final Locale locale;
        final String value;

        switch (which) {
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                value = "zh_CN";
                break;
            case 2:
                locale = Locale.ENGLISH;
                value = "en";
                break;
            default:
                locale = LanguageUtil.getSystemLocale();
                value = "default";
                break;
        }

        setConfigurationLocale(configuration, locale);

        return LanguageUtil.setLanguage(getApplicationContext(), value);
    }

    private void setConfigurationLocale(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }

    private void updateSetConfiguration(Resources resources, Configuration configuration) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Pushes the edited configuration back into the resources, together with the current
        // display metrics, so that later resource lookups use the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    private void clearTaskAndStartActivity() {
        Intent intent = new Intent(this, ActivityModelChoose.class);
        // CLEAR_TASK with NEW_TASK removes every activity of the existing task before
        // ActivityModelChoose starts. The current process is then ended, with System.exit as a
        // second stop.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private final StringCallback mLanguageCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            dismissPDialog();
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            dismissPDialog();
            JsonBase jData = GsonUtils.toBean(JsonBase.class, response);
            // Row 0 is applied as id 0, so the stored value becomes "default" and follows the
            // system locale; other rows apply sign, which equals the picked row. For example,
            // picking row 0 on an English device sends id 2 to the server but stores "default".
            if (checkResponseState(mContext, jData)) {
                if (choose == 0) {
                    updateLanguageConfiguration(choose);
                } else {
                    updateLanguageConfiguration(sign);
                }
            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

    };


    private final StringCallback mBindCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jData = GsonUtils.toBean(JsonBase.class, response);
            // The success toast appears only for a response that checkResponseState accepts;
            // network failures show an error toast instead.
            if (checkResponseState(mContext, jData)) {
                showToastShort(R.string.alarm_set);
            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

    };
}
