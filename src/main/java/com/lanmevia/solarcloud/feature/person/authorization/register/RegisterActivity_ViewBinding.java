/*
 * Binds RegisterActivity's fields and click handlers to views found under a given root view, and
 * undoes this in unbind. The constructor must run after the layout is set, because
 * findRequiredView throws if a view id is missing. Clickable views are kept in fields so that
 * unbind can remove their listeners. unbind clears target first and throws if it is called twice.
 */
package com.lanmevia.solarcloud.feature.person.authorization.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View view2131296992;

  private View view2131296825;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error message if the view is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.textview_license, "field 'mTexLicense' and method 'showLicense'");
    target.mTexLicense = Utils.castView(view, R.id.textview_license, "field 'mTexLicense'", TextView.class);
    view2131296992 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so e.g. a double tap sends one
    // request instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLicense();
      }
    });
    target.mEdtUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mEdtUsername'", EditText.class);
    target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEdtPassword'", EditText.class);
    target.mEdtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mEdtConfirmPassword'", EditText.class);
    target.mEdtPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEdtPhone'", EditText.class);
    target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEdtEmail'", EditText.class);
    // The submit view only gets a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.submit_register, "method 'submitRegister'");
    view2131296825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTexLicense = null;
    target.mEdtUsername = null;
    target.mEdtPassword = null;
    target.mEdtConfirmPassword = null;
    target.mEdtPhone = null;
    target.mEdtEmail = null;

    view2131296992.setOnClickListener(null);
    view2131296992 = null;
    view2131296825.setOnClickListener(null);
    view2131296825 = null;
  }
}
