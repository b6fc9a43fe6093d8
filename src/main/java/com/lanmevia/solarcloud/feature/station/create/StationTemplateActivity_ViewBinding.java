/*
 * Connects the next button of the template screen to StationTemplateActivity.createStation and
 * detaches it again in unbind.
 */
package com.lanmevia.solarcloud.feature.station.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class StationTemplateActivity_ViewBinding implements Unbinder {
    private StationTemplateActivity target;

    private View view2131296426;

    @UiThread
    public StationTemplateActivity_ViewBinding(StationTemplateActivity target) {
        // Searches for the button from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StationTemplateActivity_ViewBinding(final StationTemplateActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the button is missing, and the message string names the
        // method being bound.
        view = Utils.findRequiredView(source, R.id.edit_station_template_next, "method 'createStation'");
        view2131296426 = view;
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled, so a double tap does not send two create requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createStation();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call to unbind throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view2131296426.setOnClickListener(null);
        view2131296426 = null;
    }
}
