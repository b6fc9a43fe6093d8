/*
 * Connects the summary fragment's fields to the views found by id under a root view and routes
 * clicks on the info button to clickPlantInfo. unbind reverses this: it sets each bound field to
 * null and detaches the click listener, and it may be called only once.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class SummaryFragment_ViewBinding implements Unbinder {
  private SummaryFragment target;

  /**
   * Holds the info button view so unbind can remove its click listener after the fragment field is
   * cleared.
   */
  private View view2131296808;

  @UiThread
  public SummaryFragment_ViewBinding(final SummaryFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception that names the field if the id is missing or the
    // view has the wrong type, so layout and fields must match.
    target.mSwipeRL = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mSwipeRL'", SwipeRefreshLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mSummaryLayout = Utils.findRequiredViewAsType(source, R.id.linear_plant_infor, "field 'mSummaryLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.station_infor_button, "field 'mBtnInfoTab' and method 'clickPlantInfo'");
    target.mBtnInfoTab = Utils.castView(view, R.id.station_infor_button, "field 'mBtnInfoTab'", Button.class);
    view2131296808 = view;
    // The debouncing listener ignores a click that follows too soon after the previous one, so a
    // quick double tap toggles the panel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPlantInfo();
      }
    });
    target.mTexUpdateTime = Utils.findRequiredViewAsType(source, R.id.update_time, "field 'mTexUpdateTime'", TextView.class);
    target.mTexStationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'mTexStationName'", TextView.class);
    target.mTexInverterCount = Utils.findRequiredViewAsType(source, R.id.inverter_count, "field 'mTexInverterCount'", TextView.class);
    target.mTexCreateTime = Utils.findRequiredViewAsType(source, R.id.station_create_time, "field 'mTexCreateTime'", TextView.class);
    target.mTexCountry = Utils.findRequiredViewAsType(source, R.id.country, "field 'mTexCountry'", TextView.class);
    target.mTexAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'mTexAddress'", TextView.class);
    target.mTexLonLat = Utils.findRequiredViewAsType(source, R.id.lon_lat, "field 'mTexLonLat'", TextView.class);
    // Array order follows text1 to text6 and value1 to value6, which is the slot index that
    // fillSummaryData writes by.
    target.mDescribeTextViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.text1, "field 'mDescribeTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text2, "field 'mDescribeTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text3, "field 'mDescribeTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text4, "field 'mDescribeTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text5, "field 'mDescribeTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.text6, "field 'mDescribeTextViews'", TextView.class));
    target.mValueTextViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.value1, "field 'mValueTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.value2, "field 'mValueTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.value3, "field 'mValueTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.value4, "field 'mValueTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.value5, "field 'mValueTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.value6, "field 'mValueTextViews'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryFragment target = this.target;
    // target is set to null below, so a second call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRL = null;
    target.mWebView = null;
    target.mSummaryLayout = null;
    target.mBtnInfoTab = null;
    target.mTexUpdateTime = null;
    target.mTexStationName = null;
    target.mTexInverterCount = null;
    target.mTexCreateTime = null;
    target.mTexCountry = null;
    target.mTexAddress = null;
    target.mTexLonLat = null;
    target.mDescribeTextViews = null;
    target.mValueTextViews = null;

    // Without this, the button would keep a listener that calls into the unbound fragment.
    view2131296808.setOnClickListener(null);
    view2131296808 = null;
  }
}
