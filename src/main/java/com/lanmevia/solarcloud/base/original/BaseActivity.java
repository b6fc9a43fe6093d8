/*
 * Common activity base. It wraps the base context through LanguageUtil, and in onCreate inflates
 * the layout named by getContentViewId and binds ButterKnife fields. It also offers toolbar setup,
 * toasts that are dropped while the activity is finishing, and a helper for starting another
 * activity. Subclasses must implement getContentViewId; initToolBar is optional and needs a view
 * with id toolbar in that layout.
 */
package com.lanmevia.solarcloud.base.original;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.util.LanguageUtil;
import com.lanmevia.solarcloud.util.ToastUtil;

/**
 * BaseActivity with basic functions
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected String mToolbarTitle;// toolbar title,default value are activity title

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource loaded afterwards goes through the wrapped
        // context.
        super.attachBaseContext(LanguageUtil.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // Binding must follow setContentView, because the annotated views are looked up in the
        // layout just set.
        ButterKnife.bind(this);
    }

    protected void initToolBar() {
        // The layout must contain a view with id toolbar; the result is used without a null check.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getToolBarTitle());
        setSupportActionBar(mToolbar);
        //enable UpButton
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Takes effect only if called before initToolBar, the only place the title is read; passing
     * null restores the fallback to the activity title.
     */
    protected void setToolbarTitle(@Nullable String tbTitle) {
        mToolbarTitle = tbTitle;
    }

    protected String getToolBarTitle() {
        // The activity title is cached on first read, so a later title change shows only after
        // setToolbarTitle(null).
        if (mToolbarTitle == null)
            mToolbarTitle = getTitle().toString();

        return mToolbarTitle;
    }

    @LayoutRes
    public abstract int getContentViewId();

    public void showToastLong(@StringRes int resId) {
        // Toasts are dropped while the activity is finishing, for example when a response arrives
        // after the user pressed back.
        if (isFinishing())
            return;

        ToastUtil.showToastLong(this, resId);
    }

    public void showToastLong(String msg) {
        if (isFinishing())
            return;

        ToastUtil.showToastLong(this, msg);
    }

    public void showToastShort(@StringRes int resId) {
        if (isFinishing())
            return;

        ToastUtil.showToastShort(this, resId);
    }

    /**
     * jump Activity and finish current Activity if need
     *
     * @param jumpActivity Activity that will be jumped
     * @param finish       true if need finish current Activity
     */
    protected void jumpActivity(Class<?> jumpActivity, boolean finish) {
        // finish() only marks the activity to close, so calling it before startActivity still
        // launches the target.
        Intent intent = new Intent(this, jumpActivity);

        if (finish)
            finish();

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in initToolBar simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cancels any toast still pending so it does not linger over the previous screen.
        ToastUtil.cancelToast();
        super.onBackPressed();
    }
}
