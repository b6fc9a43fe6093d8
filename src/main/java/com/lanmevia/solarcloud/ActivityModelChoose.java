package com.lanmevia.solarcloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.util.LoginDataUtil;

/**
 * Tip:选择本地或远程模式。按保存的模式打开对应界面,自己留在其下面:
 * 两边的模式切换只保存另一模式并 finish(),回到这里后打开另一边。
 */
public class ActivityModelChoose extends AppCompatActivity {
    public static final int MODULE_NONE = 0;
    public static final int MODULE_LOCAL = 1;
    public static final int MODULE_CLOUD = 2;

    //当前打开的模式
    private int mOpenedModule = MODULE_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_choose);
        findViewById(R.id.button_module_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(MODULE_LOCAL);
            }
        });
        findViewById(R.id.button_module_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(MODULE_CLOUD);
            }
        });
        openModule(LoginDataUtil.getModeule());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        int module = LoginDataUtil.getModeule();
        if (mOpenedModule != MODULE_NONE && module == mOpenedModule) {
            //用户从打开的界面返回,不再循环打开
            finish();
        } else {
            openModule(module);
        }
    }

    private void choose(int module) {
        LoginDataUtil.saveModule(module);
        openModule(module);
    }

    /**
     * 打开模式对应的界面,没有则留在选择界面
     */
    private void openModule(int module) {
        Class<?> target = null;
        switch (module) {
            case MODULE_LOCAL:
                target = HomeActivity.class;
                break;
            case MODULE_CLOUD:
                target = LoginDataUtil.isNeedLogin(this) ? LoginActivity.class : MainActivity.class;
                break;
            default:
                break;
        }
        if (target == null) {
            mOpenedModule = MODULE_NONE;
            return;
        }
        mOpenedModule = module;
        startActivity(new Intent(this, target));
    }
}
