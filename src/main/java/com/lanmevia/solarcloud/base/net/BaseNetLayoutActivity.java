/*
 * Switches an activity between its content view and two placeholders, one for empty data and one
 * for network errors, each inflated from a ViewStub on first use. Each show method makes exactly
 * one of the three visible. Taps on either placeholder go to the listener registered through
 * setStubViewListener.
 */
package com.lanmevia.solarcloud.base.net;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewStub;

public abstract class BaseNetLayoutActivity extends BaseNetActivity {

    /**
     * May be null, or set after the placeholders are inflated; the click handlers read it when a
     * tap happens, so a later registration still takes effect.
     */
    private StubViewListener mListener;
    private View stubEmptyView;
    private View stubNetErrorView;

    public void setStubViewListener(StubViewListener listener) {
        this.mListener = listener;
    }

    /**
     * inflate ViewStub about empty data state
     */
    private void initEmptyView(@IdRes int stubId) {
        // Inflating replaces the stub in the hierarchy, so this lookup succeeds only once; the
        // result is cached in stubEmptyView for every later call.
        ViewStub stub = (ViewStub) findViewById(stubId);
        if (stub != null) {
            stubEmptyView = stub.inflate();
            stubEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onEmptyView();
                }
            });
        }
    }

    /**
     * inflate ViewStub about network error state
     */
    private void initNetErrorView(@IdRes int stubId) {
        ViewStub stub = (ViewStub) findViewById(stubId);
        if (stub != null) {
            stubNetErrorView = stub.inflate();
            stubNetErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onNetErrorView();
                }
            });
        }
    }

    /**
     * The stub id is used only for the first inflation and ignored afterwards. The error
     * placeholder and the content are then hidden; for example, a list that loaded zero items
     * shows the empty view alone.
     */
    protected void showEmptyView(View content, @IdRes int ViewStubId) {
        if (stubEmptyView == null)
            initEmptyView(ViewStubId);

        if (stubNetErrorView != null)
            stubNetErrorView.setVisibility(View.GONE);
        stubEmptyView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    /**
     * Mirrors showEmptyView: inflates the error placeholder once, then hides the empty placeholder
     * and the content.
     */
    protected void showNetErrorView(View content, @IdRes int ViewStubId) {
        if (stubNetErrorView == null)
            initNetErrorView(ViewStubId);

        if (stubEmptyView != null)
            stubEmptyView.setVisibility(View.GONE);
        stubNetErrorView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    /**
     * Placeholders that were never inflated are skipped; only the content becomes visible.
     */
    protected void showNormalView(View content) {
        if (stubEmptyView != null)
            stubEmptyView.setVisibility(View.GONE);

        if (stubNetErrorView != null)
            stubNetErrorView.setVisibility(View.GONE);

        content.setVisibility(View.VISIBLE);
    }

    //listener callback
    public interface StubViewListener {
        void onEmptyView();

        void onNetErrorView();
    }
}
