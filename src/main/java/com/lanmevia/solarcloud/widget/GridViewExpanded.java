/*
 * Measures with the largest height it can ask for, so the GridView lays out all its rows at full
 * height and can sit inside a scrolling parent.
 */
package com.lanmevia.solarcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 展开全部行的 GridView,可放在 ScrollView 里
 */
public class GridViewExpanded extends GridView {

    public GridViewExpanded(Context context) {
        super(context);
    }

    public GridViewExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits a MeasureSpec leaves beside its
        // two mode bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
