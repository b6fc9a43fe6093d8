/*
 * Connects MainActivity's annotated fields and click methods to views found under a root view. The
 * constructor looks up each required view, assigns the bound fields, and installs debouncing click
 * listeners that forward to the activity's methods. It keeps each clickable view so that unbind
 * can remove the listeners and clear the activity's fields; unbind may run only once.
 */
package com.lanmevia.solarcloud;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tabbarListView;

  private View stationSearchButtonView;

  private View stationScanLoginView;

  private View stationAddButtonView;

  private View tabbarUserView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.tabbar_list, "field 'mTabbarListLayout' and method 'clickTabbarList'");
    target.mTabbarListLayout = Utils.castView(view, R.id.tabbar_list, "field 'mTabbarListLayout'", LinearLayout.class);
    tabbarListView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before calling the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTabbarList();
      }
    });
    view = Utils.findRequiredView(source, R.id.station_search_button, "method 'searchStation'");
    stationSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchStation();
      }
    });
    view = Utils.findRequiredView(source, R.id.station_scan_login, "method 'scanLogin'");
    stationScanLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.station_add_button, "method 'clickAddStation'");
    stationAddButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddStation();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabbar_user, "method 'clickTabbarUser'");
    tabbarUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTabbarUser();
      }
    });
    // Order list, map, user matches the TABBAR_* indices in MainActivity.
    target.mTexArrays = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.textview_list, "field 'mTexArrays'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.textview_map, "field 'mTexArrays'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.textview_user, "field 'mTexArrays'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabbarListLayout = null;
    target.mTexArrays = null;

    // Removing each listener stops these views from referring to the activity after unbinding.
    tabbarListView.setOnClickListener(null);
    tabbarListView = null;
    stationSearchButtonView.setOnClickListener(null);
    stationSearchButtonView = null;
    stationScanLoginView.setOnClickListener(null);
    stationScanLoginView = null;
    stationAddButtonView.setOnClickListener(null);
    stationAddButtonView = null;
    tabbarUserView.setOnClickListener(null);
    tabbarUserView = null;
  }
}
