/*
 * Sets a ListView's height to the sum of its rows and dividers so it can sit inside a scrolling
 * parent. Call it again whenever the adapter's data changes.
 */
package com.lanmevia.solarassist.resoure.util.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView 中的 ListView 按内容设高度
 */
public class ListViewUtil {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null)
            return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and measured unconstrained, since
            // measure(0, 0) passes UNSPECIFIED specs.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null)
            return;
        // Dividers fall only between rows. For example, three rows of 100 px with a 2 px divider
        // give 304 px, and an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
