/*
 * Adds empty-data and network-error placeholder switching on top of BaseFragment1's layout binding
 * and response checking. Callers pass the fragment's root view, the content view and a ViewStub
 * id. The placeholder is inflated from that stub and shown alone, and taps on it go to the
 * StubViewListener.
 */
package com.lanmevia.solarcloud.base.net;

import android.app.ProgressDialog;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewStub;

import com.lanmevia.solarcloud.base.original.BaseFragment1;

/**
 * BaseFragment with basic network functions
 */
public abstract class BaseNetLayoutFragment1 extends BaseFragment1 {

    protected static final int PARAMETERS_ERROR_DEFAULT_VALUE = -1;// when arguments of page jump are invalid, set -1 as default value
    private ProgressDialog mPDialog;
    private StubViewListener mListener;
    private View stubEmptyView;
    private View stubNetErrorView;

    public void setStubViewListener(StubViewListener listener) {
        this.mListener = listener;
    }

    /**
     * inflate ViewStub about empty data state
     */
    private void initEmptyView(View root, @IdRes int stubId) {
        // Once the stub has been inflated under this root it is no longer in the tree.
        // findViewById then returns null, and the previously cached view is left unchanged.
        ViewStub stub = (ViewStub) root.findViewById(stubId);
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
    private void initNetErrorView(View root, @IdRes int stubId) {
        ViewStub stub = (ViewStub) root.findViewById(stubId);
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
     * The stub is inflated from root whenever root still holds it, as after the view is re-created.
     * Otherwise the cached view is reused.
     */
    protected void showEmptyView(View root, View content, @IdRes int ViewStubId) {
        // With a non-null root the lookup always runs. On a freshly created view the stub is found
        // and replaces the cached reference. On a view whose stub is already inflated the lookup
        // finds nothing and the cache stays. For example, a first call inflates, a second call on
        // the same root reuses, and a call after view recreation inflates the new stub.
        if (stubEmptyView == null || root != null)
            initEmptyView(root, ViewStubId);

        if (stubNetErrorView != null)
            stubNetErrorView.setVisibility(View.GONE);
        stubEmptyView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    protected void showNetErrorView(View root, View content, @IdRes int ViewStubId) {
        // Same lookup rule as showEmptyView, applied to the error placeholder.
        if (stubNetErrorView == null || root != null)
            initNetErrorView(root, ViewStubId);

        if (stubEmptyView != null)
            stubEmptyView.setVisibility(View.GONE);
        stubNetErrorView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    /**
     * Hides only the placeholders that exist and makes the content visible; no root is needed.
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
