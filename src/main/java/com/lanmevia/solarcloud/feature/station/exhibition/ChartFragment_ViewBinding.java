/*
 * Connects ChartFragment's fields and click handlers to views in the inflated layout, and unbind
 * undoes this. The constructor looks up each required view, assigns the fields and attaches
 * listeners that call the matching fragment method. It keeps its own references to the clicked
 * views so unbind can detach their listeners. unbind clears the fragment's fields and all
 * listeners, and a second call throws.
 */
package com.lanmevia.solarcloud.feature.station.exhibition;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmevia.solarcloud.R;

public class ChartFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private ChartFragment target;

    /**
     * Clickable views kept only so unbind can remove their listeners.
     */
    private View dateView;
    private View radioDayView;
    private View radioMonthView;
    private View radioYearView;
    private View radioAllView;
    private View linearLeftView;
    private View linearRightView;

    @UiThread
    public ChartFragment_ViewBinding(final ChartFragment target, View source) {
        this.target = target;

        View view;
        // date is both the mTexTime field and the showTimePicker click target, so one lookup
        // serves both. The description string names them in the error raised when the view is
        // missing.
        view = Utils.findRequiredView(source, R.id.date, "field 'mTexTime' and method 'showTimePicker'");
        target.mTexTime = Utils.castView(view, R.id.date, "field 'mTexTime'", TextView.class);
        dateView = view;
        // DebouncingOnClickListener filters rapid repeat taps, so one burst of clicks does not
        // open several pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showTimePicker();
            }
        });
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
        target.mChoose = Utils.findRequiredViewAsType(source, R.id.layout_time_choose, "field 'mChoose'", LinearLayout.class);
        // Each radio button is looked up here for its click and again below as an element of
        // mTextTimeUnits.
        view = Utils.findRequiredView(source, R.id.radio_day, "method 'clickRadioDay'");
        radioDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRadioDay();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_month, "method 'clickRadioMonth'");
        radioMonthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRadioMonth();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_year, "method 'clickRadioYear'");
        radioYearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRadioYear();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_all, "method 'clickRadioAll'");
        radioAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRadioAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_left, "method 'clickLeft'");
        linearLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLeft();
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_right, "method 'clickRight'");
        linearRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRight();
            }
        });
        // The array order day, month, year, all is what TIME_UNIT_DAY through TIME_UNIT_ALL index
        // into.
        target.mTextTimeUnits = Utils.arrayOf(
                Utils.findRequiredViewAsType(source, R.id.radio_day, "field 'mTextTimeUnits'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.radio_month, "field 'mTextTimeUnits'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.radio_year, "field 'mTextTimeUnits'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.radio_all, "field 'mTextTimeUnits'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        ChartFragment target = this.target;
        // target is cleared before anything else, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's fields are nulled so it no longer holds the views after unbind.
        target.mTexTime = null;
        target.mWebView = null;
        target.mChoose = null;
        target.mTextTimeUnits = null;

        // Each listener is removed so the views can no longer call into the fragment.
        dateView.setOnClickListener(null);
        dateView = null;
        radioDayView.setOnClickListener(null);
        radioDayView = null;
        radioMonthView.setOnClickListener(null);
        radioMonthView = null;
        radioYearView.setOnClickListener(null);
        radioYearView = null;
        radioAllView.setOnClickListener(null);
        radioAllView = null;
        linearLeftView.setOnClickListener(null);
        linearLeftView = null;
        linearRightView.setOnClickListener(null);
        linearRightView = null;
    }
}
