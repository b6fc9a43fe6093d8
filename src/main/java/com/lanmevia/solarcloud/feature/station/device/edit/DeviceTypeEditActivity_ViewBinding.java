/*
 * Wires the edit_device_type view in a DeviceTypeEditActivity to its complete method through a
 * debouncing click listener, and undoes that wiring in unbind. The one-argument constructor
 * searches the activity's decor view, and findRequiredView throws if the view is absent.
 */
package com.lanmevia.solarcloud.feature.station.device.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class DeviceTypeEditActivity_ViewBinding implements Unbinder {
  private DeviceTypeEditActivity target;

  private View editDeviceTypeView;

  @UiThread
  public DeviceTypeEditActivity_ViewBinding(DeviceTypeEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceTypeEditActivity_ViewBinding(final DeviceTypeEditActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_device_type, "method 'complete'");
    editDeviceTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.complete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops its reference to the activity.
    editDeviceTypeView.setOnClickListener(null);
    editDeviceTypeView = null;
  }
}
