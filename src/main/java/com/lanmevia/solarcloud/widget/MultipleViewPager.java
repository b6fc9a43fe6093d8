/*
 * A plain ViewPager subclass that adds only the two constructors for creating it in code or from
 * layout XML.
 */
package com.lanmevia.solarcloud.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 电站功能页面的 ViewPager
 */
public class MultipleViewPager extends ViewPager {

    public MultipleViewPager(Context context) {
        super(context);
    }

    public MultipleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
