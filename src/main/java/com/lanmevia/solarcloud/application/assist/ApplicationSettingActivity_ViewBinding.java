/*
 * Wires ApplicationSettingActivity to its layout through ButterKnife. The constructor finds four
 * required views, stores three of them in the activity's TextView fields, and gives all four a
 * debouncing click listener that calls the matching activity method. The view2131296749 view is
 * kept only so that its listener can be removed later. unbind must run only once: it clears the
 * activity fields, detaches every listener and drops the held views.
 */
package com.lanmevia.solarcloud.application.assist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class ApplicationSettingActivity_ViewBinding implements Unbinder {
  private ApplicationSettingActivity target;

  private View view2131296750;

  private View view2131296299;

  private View view2131296300;

  private View view2131296749;

  @UiThread
  public ApplicationSettingActivity_ViewBinding(ApplicationSettingActivity target) {
    // The one-argument form searches the whole window, starting at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApplicationSettingActivity_ViewBinding(final ApplicationSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the view is missing from the layout,
    // so a renamed id or field must be changed here as well.
    view = Utils.findRequiredView(source, R.id.select_server, "field 'mTexSelectServer' and method 'selectServer'");
    target.mTexSelectServer = Utils.castView(view, R.id.select_server, "field 'mTexSelectServer'", TextView.class);
    view2131296750 = view;
    // DebouncingOnClickListener drops a tap that follows another too closely, so a quick double
    // tap runs selectServer only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectServer();
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement, "field 'mUserAgreement' and method 'userAgreement'");
    target.mUserAgreement = Utils.castView(view, R.id.agreement, "field 'mUserAgreement'", TextView.class);
    view2131296299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm, "field 'mUserAlarm' and method 'userAlarm'");
    target.mUserAlarm = Utils.castView(view, R.id.alarm, "field 'mUserAlarm'", TextView.class);
    view2131296300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_language, "method 'changeLanguage'");
    view2131296749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeLanguage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationSettingActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTexSelectServer = null;
    target.mUserAgreement = null;
    target.mUserAlarm = null;

    view2131296750.setOnClickListener(null);
    view2131296750 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;
    view2131296300.setOnClickListener(null);
    view2131296300 = null;
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
  }
}
