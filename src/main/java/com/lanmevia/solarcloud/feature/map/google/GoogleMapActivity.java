/*
 * Lets the user pick a location on a map page that a WebView loads from the app's assets, then
 * hands the result to station creation. The page's JavaScript calls JsInterface methods, which
 * update the on-screen address and coordinates and fill one shared Position. submit then sends
 * that Position back to the caller as a result or forward to CreateStationActivity, depending on
 * the START_FOR_RESULT flag read in onCreate. initData runs before initWebView because the script
 * callbacks write into mPosition.
 */
package com.lanmevia.solarcloud.feature.map.google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseActivity;
import com.lanmevia.solarcloud.data.common.Constant;
import com.lanmevia.solarcloud.data.model.Position;
import com.lanmevia.solarcloud.feature.station.create.CreateStationActivity;

import java.util.Locale;

public class GoogleMapActivity extends BaseActivity {

    private static final String TAG = "GoogleMapActivity";
    @BindView(R.id.webView_map)
    public WebView mWebView;
    @BindView(R.id.address)
    public TextView mTexAddress;
    @BindView(R.id.longitude)
    public TextView mTexLongitude;
    @BindView(R.id.latitude)
    public TextView mTexLatitude;
    private Position mPosition;
    /**
     * True when the starter asked for a result; it decides what both submit and the skip menu item
     * do.
     */
    private boolean mIsStartForResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        initData();
        initWebView();
    }

    private void initData() {
        mPosition = new Position();
        mIsStartForResult = this.getIntent().getBooleanExtra(Constant.START_FOR_RESULT, false);
    }

    private void initWebView() {
        if (mWebView != null) {
            setWebViewSetting();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void setWebViewSetting() {
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        //支持访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        //支持js
        mWebView.getSettings().setJavaScriptEnabled(true);
        //支持定位
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        Log.d(TAG, "setWebViewSetting: start");
        mWebView.loadUrl("file:///android_asset/gmap/map.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "setWebViewSetting: finish");
            }
        });
        // Exposes JsInterface to page script under the name jsInterface, so the page calls, for
        // example, jsInterface.setLatitude(...).
        mWebView.addJavascriptInterface(new JsInterface(), "jsInterface");
    }

    private class JsInterface {

        @JavascriptInterface
        public void setAddress(final String address) {
            // JavaScript interface methods run on a WebView background thread, so view updates are
            // posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTexAddress.setText(address);
                    mPosition.address = address;
                }
            });
        }

        @JavascriptInterface
        public void setLatitude(final double latitude) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Locale.CHINA fixes a dot as the decimal separator with six places, so a
                    // latitude of 22.5 shows as the localized label followed by " 22.500000".
                    String latStr = GoogleMapActivity.this.getString(R.string.latitude) + " " + String.format(Locale.CHINA, "%.6f", latitude);
                    mTexLatitude.setText(latStr);
                    mPosition.latitude = latitude;
                }
            });
        }

        @JavascriptInterface
        public void setLongitude(final double longitude) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String lonStr = GoogleMapActivity.this.getString(R.string.longitude) + " " + String.format(Locale.CHINA, "%.6f", longitude);
                    mTexLongitude.setText(lonStr);
                    mPosition.longitude = longitude;
                }
            });
        }

        @JavascriptInterface
        public void setCountry(final String country){
            // The country is only stored in mPosition; no view shows it.
            mPosition.country = country;
        }
    }

    @OnClick(R.id.address_submit)
    public void submit() {
        String address = mTexAddress.getText().toString();
        // Submitting is refused while the address text is empty or still shows the select_position
        // placeholder, meaning the page never reported an address.
        if (address.equals(getString(R.string.select_position)) || "".equals(address)) {
            showToastLong(R.string.unable_get_address_please_skip);
            return;
        }
        Intent intent = new Intent(this, CreateStationActivity.class);
        intent.putExtra(Constant.LOCATION_INFORMATION, mPosition);
        // In result mode the caller receives CREATE_STATION_TO_MAP_GEOCODE_RESULT_CODE with the
        // location. Otherwise a new CreateStationActivity starts with it. In both cases this
        // screen then closes.
        if (mIsStartForResult) {
            setResult(Constant.CREATE_STATION_TO_MAP_GEOCODE_RESULT_CODE, intent);
        } else {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_skip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id =item.getItemId();
        // The toolbar home arrow closes the screen without setting a result.
        if(id== android.R.id.home){
            finish();
            return true;
        }

        // Skip goes on without a location. In result mode it only closes, setting no result, so
        // the caller gets the default cancelled code. Otherwise it opens CreateStationActivity
        // with no location extra.
        if (item.getItemId() == R.id.skip) {
            if (!mIsStartForResult) {
                Intent intent = new Intent(this, CreateStationActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_google_map;
    }

}
