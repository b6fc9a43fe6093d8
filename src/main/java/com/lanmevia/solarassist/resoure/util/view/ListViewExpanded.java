/*
 * Makes a ListView report the full height of all its rows, for use inside a scrolling parent.
 */
package com.lanmevia.solarassist.resoure.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全部展开的 ListView（放在 ScrollView 中）
 */
public class ListViewExpanded extends ListView {

    public ListViewExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, and AT_MOST lets the
        // list measure every row up to that height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
