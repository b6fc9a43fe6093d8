/*
 * Builds one group title row for a list.
 */
package com.lanmevia.solarassist.device.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

/**
 * 列表的分组标题行
 */
public class HeaderView {

    public static View listHeaderView(Context context, ListView listView, String title) {
        // Inflating with the list as parent, without attaching, gives the row the list's layout
        // params; the caller decides where to add the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_header, listView, false);
        ((TextView) view.findViewById(R.id.textview_header_title)).setText(title);
        return view;
    }
}
