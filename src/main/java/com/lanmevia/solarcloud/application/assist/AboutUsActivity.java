/*
 * Shows an introduction page from the app's bundled HTML assets in a WebView, in Chinese or
 * English according to the app language. onCreate calls the base class first, then sets up the
 * toolbar and the WebView, and loads the page last so the WebView settings are already in place
 * for the first load.
 */
package com.lanmevia.solarcloud.application.assist;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseActivity;
import com.lanmevia.solarcloud.util.LanguageUtil;

public class AboutUsActivity extends BaseActivity {

    public static final String INTRODUCE_CN_URL = "file:///android_asset/introduce/introduce_cn.html";
    public static final String INTRODUCE_EN_URL = "file:///android_asset/introduce/introduce_en.html";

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
            // The pages are static local HTML, so they are loaded with scripts off, and text
            // without a declared charset is decoded as UTF-8.
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    private void setupData() {
        String lang = LanguageUtil.getApplicationLanguage();
        // Both the full "zh_CN" tag and a bare "zh" pick the Chinese file; any other value, such
        // as "en", falls through to the English one.
        if (lang.equals("zh_CN") || "zh".equals(lang)) {
            mWebView.loadUrl(INTRODUCE_CN_URL);
        } else {
            mWebView.loadUrl(INTRODUCE_EN_URL);
        }
    }

}
