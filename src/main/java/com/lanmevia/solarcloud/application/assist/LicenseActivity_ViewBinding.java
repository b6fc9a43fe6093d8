/*
 * Binds LicenseActivity's license_webview view into its mWebView field through ButterKnife. It
 * searches the window's decor view unless a source view is passed, and clears the field again in
 * unbind.
 */
package com.lanmevia.solarcloud.application.assist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class LicenseActivity_ViewBinding implements Unbinder {
  private LicenseActivity target;

  @UiThread
  public LicenseActivity_ViewBinding(LicenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LicenseActivity_ViewBinding(LicenseActivity target, View source) {
    this.target = target;

    // Fails with the field description if the layout lacks the view or the view is not a WebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.license_webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LicenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
