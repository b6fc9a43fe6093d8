/*
 * Connects CreateStationActivity to its layout. It fills the three annotated view fields and puts
 * click listeners on the area row, the Next button and the create button, which call
 * showTreeAreas, createStation and createUpsStation. The clicked views are stored so that unbind
 * can detach their listeners and clear every reference. unbind works once and throws on a second
 * call.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class CreateStationActivity_ViewBinding implements Unbinder {
  private CreateStationActivity target;

  private View view2131296596;

  private View view2131296372;

  private View view2131296371;

  @UiThread
  public CreateStationActivity_ViewBinding(CreateStationActivity target) {
    // When only the activity is given, the window's decor view is the root searched for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateStationActivity_ViewBinding(final CreateStationActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup is required, so a missing id or a wrong view type fails here with a message
    // naming the field or method.
    target.mEdtStationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'mEdtStationName'", EditText.class);
    target.mTextLonLat = Utils.findRequiredViewAsType(source, R.id.latitude_longitude, "field 'mTextLonLat'", TextView.class);
    target.mEdtStationAddress = Utils.findRequiredViewAsType(source, R.id.station_address, "field 'mEdtStationAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.linear_area, "method 'showTreeAreas'");
    view2131296596 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the current one has been
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTreeAreas();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_station_next, "method 'createStation'");
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createStation();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_station, "method 'createUpsStation'");
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createUpsStation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateStationActivity target = this.target;
    // target is cleared first, so a second unbind call throws instead of clearing the bindings
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtStationName = null;
    target.mTextLonLat = null;
    target.mEdtStationAddress = null;

    // Detaching the listeners stops the views from calling back into an activity that has been
    // unbound.
    view2131296596.setOnClickListener(null);
    view2131296596 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
  }
}
