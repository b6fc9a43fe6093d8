/*
 * Finds a child of a list item view by id once and reuses it on later calls, keeping the cache in
 * the item's tag.
 */
package com.lanmevia.solarassist.connect.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Description: 列表项的控件缓存，缓存保存在 view 的 tag 里
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must hold nothing else, because any other object there makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A missing child is looked up again on every call, since null never counts as cached.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
