/*
 * Gives fragments the same placeholder switching. Empty-data and network-error ViewStubs are
 * inflated from a root view the caller passes in, shown one at a time against the content view,
 * and their taps routed to a StubViewListener. A fragment's view can be destroyed and rebuilt
 * while the fragment object lives on. For that reason a cached placeholder is re-inflated when its
 * hierarchy differs from the given root's.
 */
package com.lanmevia.solarcloud.base.net;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewStub;

import com.lanmevia.solarcloud.base.original.BaseFragment;

public class BaseNetLayoutFragment extends BaseFragment {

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
        // Searches under the fragment's own root view, since the stub belongs to the fragment
        // layout rather than the activity.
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
     * root and the stub id matter only when no cached view exists or it belongs to another view
     * hierarchy. Otherwise the cached view is reused.
     */
    protected void showEmptyView(View root, View content, @IdRes int ViewStubId) {
        // After the view is rebuilt, the cached placeholder still sits in the old tree. Its
        // getRootView then differs from root.getRootView(), so the stub in the new tree is
        // inflated and the cached reference replaced.
        if (stubEmptyView == null || stubEmptyView.getRootView() != root.getRootView())
            initEmptyView(root, ViewStubId);

        if (stubNetErrorView != null)
            stubNetErrorView.setVisibility(View.GONE);
        stubEmptyView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    protected void showNetErrorView(View root, View content, @IdRes int ViewStubId) {
        // Same rebuild check as showEmptyView, applied to the error placeholder.
        if (stubNetErrorView == null || stubNetErrorView.getRootView() != root.getRootView())
            initNetErrorView(root, ViewStubId);

        if (stubEmptyView != null)
            stubEmptyView.setVisibility(View.GONE);
        stubNetErrorView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    /**
     * Needs no root: it only hides placeholders that are already inflated and shows the content.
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
