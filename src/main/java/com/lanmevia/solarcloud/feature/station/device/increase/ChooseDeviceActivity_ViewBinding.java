/*
 * Butter Knife binding for ChooseDeviceActivity. It fills mEdtSn and mTextIns from the given root
 * view and routes clicks on the instruction text, the submit button and the scan image to
 * userInstruction, increaseDevice and scan. The one-argument constructor uses the window's decor
 * view as root, so it needs the content view to be set first. Each clicked view is kept in a field
 * so unbind can detach its listener. unbind also nulls the activity fields and clears target, so a
 * second call throws.
 */
package com.lanmevia.solarcloud.feature.station.device.increase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class ChooseDeviceActivity_ViewBinding implements Unbinder {
  private ChooseDeviceActivity target;

  private View view2131296989;
  private View view2131296519;
  private View view2131296506;

  @UiThread
  public ChooseDeviceActivity_ViewBinding(ChooseDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseDeviceActivity_ViewBinding(final ChooseDeviceActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw when the id is not in the layout, so a missing view fails
    // the binding at once instead of leaving a null field.
    target.mEdtSn = Utils.findRequiredViewAsType(source, R.id.collector_sn, "field 'mEdtSn'", EditText.class);
    // The instruction text is both a bound field and a click source, so one lookup feeds both the
    // field cast and the listener.
    view = Utils.findRequiredView(source, R.id.textview_instruction, "field 'mTextIns' and method 'userInstruction'");
    target.mTextIns = Utils.castView(view, R.id.textview_instruction, "field 'mTextIns'", TextView.class);
    view2131296989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userInstruction();
      }
    });
    view = Utils.findRequiredView(source, R.id.increase_device_submit, "method 'increaseDevice'");
    view2131296519 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_scan, "method 'scan'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtSn = null;
    target.mTextIns = null;

    view2131296989.setOnClickListener(null);
    view2131296989 = null;
    view2131296519.setOnClickListener(null);
    view2131296519 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
