/*
 * Connects GoogleMapActivity's layout to its fields and to its submit click. The constructor finds
 * the four views and the submit button by id and assigns them to the activity; a missing required
 * id throws. unbind clears them again. Binding must happen before any field is used, and unbind
 * works only once.
 */
package com.lanmevia.solarcloud.feature.map.google;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class GoogleMapActivity_ViewBinding implements Unbinder {
  private GoogleMapActivity target;

  private View addressSubmitView;

  @UiThread
  public GoogleMapActivity_ViewBinding(GoogleMapActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoogleMapActivity_ViewBinding(final GoogleMapActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView_map, "field 'mWebView'", WebView.class);
    target.mTexAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'mTexAddress'", TextView.class);
    target.mTexLongitude = Utils.findRequiredViewAsType(source, R.id.longitude, "field 'mTexLongitude'", TextView.class);
    target.mTexLatitude = Utils.findRequiredViewAsType(source, R.id.latitude, "field 'mTexLatitude'", TextView.class);
    // The submit button is kept so unbind can remove its listener; the debouncing listener drops
    // repeated rapid taps.
    view = Utils.findRequiredView(source, R.id.address_submit, "method 'submit'");
    addressSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GoogleMapActivity target = this.target;
    // A second unbind throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mTexAddress = null;
    target.mTexLongitude = null;
    target.mTexLatitude = null;

    addressSubmitView.setOnClickListener(null);
    addressSubmitView = null;
  }
}
