/*
 * A screen calls setContentView first, then optionally setToolbarTitle, then setupToolBar. The
 * title is read only inside setupToolBar, so setting it afterwards does not change the toolbar.
 */
package com.lanmevia.solarassist.resoure.base;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;

/**
 * 本地监控各界面的基类：界面自带的 Toolbar（id toolbar），返回键关闭界面。
 * mToolbar 在 setContentView 之后即可用，setupToolBar 再把它设为 ActionBar。
 */
public class EBaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected String mToolbarTitle;// 为 null 时用界面标题

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Looks the toolbar up again so that this works however the layout was set; if the layout has
     * no toolbar, nothing happens.
     */
    protected void setupToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar == null)
            return;
        if (mToolbarTitle != null)
            mToolbar.setTitle(mToolbarTitle);
        // This must come before getSupportActionBar, which stays null until an action bar is set.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setToolbarTitle(String tbTitle) {
        mToolbarTitle = tbTitle;
    }

    protected void jumpActivity(Class<?> jumpActivity) {
        startActivity(new Intent(this, jumpActivity));
    }

    public void showToastLong(@StringRes int resId) {
        showToastLong(getString(resId));
    }

    /**
     * Toasts are skipped while finishing, so a toast meant to accompany finish() must be shown
     * first.
     */
    public void showToastLong(String msg) {
        if (!isFinishing())
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToastShort(@StringRes int resId) {
        showToastShort(getString(resId));
    }

    public void showToastShort(String msg) {
        if (!isFinishing())
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow sends android.R.id.home, which is consumed here by closing the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
