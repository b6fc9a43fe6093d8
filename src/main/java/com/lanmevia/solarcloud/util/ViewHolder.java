/*
 * Caches child views per list row in a SparseArray kept in the row's tag, so each id is looked up
 * with findViewById once per row; the row's tag must hold nothing else, or the cast fails.
 */
package com.lanmevia.solarcloud.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存:第一次 findViewById,之后从行的 tag 里取
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
