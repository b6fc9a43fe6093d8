package com.lanmevia.solarcloud.base.original;

import android.os.Bundle;

/**
 * MVP 的 Activity 基类:创建 Presenter 并绑定/解绑 View
 */
public abstract class BaseMvpActivity<V, T extends IBasePresenter<V>> extends BaseActivity {
    protected T mPresenter;

    public abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter exists before the layout is bound, so subclasses can use it in onCreate.
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.cancelCurrentRequest();
        mPresenter.detachView();
    }
}
