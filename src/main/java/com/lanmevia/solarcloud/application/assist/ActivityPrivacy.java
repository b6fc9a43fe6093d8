/*
 * Displays a bundled privacy statement HTML asset in a WebView, the same page whatever the app
 * language. onCreate sets up the toolbar and the WebView settings before loading, so the page
 * loads with scripts off and UTF-8 as the default encoding.
 */
package com.lanmevia.solarcloud.application.assist;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseActivity;

/**
 * Tip:隐私声明页面
 */
public class ActivityPrivacy extends BaseActivity {

    public static final String LICENSE_URL = "file:///android_asset/license/userPrivacy.html";

    @BindView(R.id.license_webview)
    public WebView mWebView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_license;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        setupData();
    }

    private void setupView() {
        initToolBar();
        initWebView();
    }

    private void initWebView() {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    private void setupData() {
        mWebView.loadUrl(LICENSE_URL);
    }

}
