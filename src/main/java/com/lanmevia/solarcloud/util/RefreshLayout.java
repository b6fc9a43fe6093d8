/*
 * Adds load-more to SwipeRefreshLayout by becoming the scroll listener of its first direct
 * ListView child. When scrolling stops with the last row visible and neither a refresh nor a load
 * is running, it adds a ProgressBar footer and calls onLoad. The listener must later call
 * setLoading(false) to remove the footer and allow the next load.
 */
package com.lanmevia.solarcloud.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新 + 上拉加载更多:内部 ListView 滚到最后一行停下时,显示底部加载条并回调 onLoad,
 * 直到 setLoading(false)
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mListView;
    private View mFooterView;
    private OnLoadListener mOnLoadListener;
    /**
     * Tracks whether the footer is added; only setLoading changes it.
     */
    private boolean isLoading = false;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.addView(new ProgressBar(context));
        mFooterView = footer;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list may not be a child until layout, so the search runs here as well as from
        // setOnLoadListener; once found it is not searched again.
        findListView();
    }

    private void findListView() {
        if (mListView != null)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                // Replaces any scroll listener the list had before.
                mListView.setOnScrollListener(this);
                break;
            }
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
        findListView();
    }

    /**
     * true:显示底部加载条; false:移除
     */
    public void setLoading(boolean loading) {
        // Before the list is found the call is ignored and isLoading stays unchanged.
        if (mListView == null)
            return;
        isLoading = loading;
        if (loading) {
            mListView.addFooterView(mFooterView);
        } else {
            mListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在最后一行,且没在刷新或加载时才加载更多
        if (scrollState == SCROLL_STATE_IDLE && mOnLoadListener != null && !isLoading && !isRefreshing()
                && view.getAdapter() != null && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // The footer goes in before onLoad so a second idle event at the bottom sees isLoading
            // and does not load again.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
