/*
 * Shows a region tree as a flat list in mNodes, where an expanded branch is followed directly by
 * its visible descendants. A click on a branch either inserts its direct children after it or
 * removes every deeper row that follows it, then redraws; a click on a leaf posts its id, name and
 * code through EventBus. Indentation grows with each node's level.
 */
package com.lanmevia.solarcloud.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 地区树列表。点分支:在列表里展开或收起它的子节点;点叶子:发出 EventBusCarrier
 * (eventType = id, object = 名称, areaCode = 编码),由选择地区的页面接收
 * 展开与否看列表中它后面是否紧跟着它的子节点,所以页面把列表重置为根节点后全部收起
 */
public class TreeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Node> mNodes;//要显示的节点

    public TreeAdapter(Context context, List<Node> nodes) {
        mContext = context;
        // The list passed in is changed in place by clicks.
        mNodes = nodes;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isExpanded(int position) {
        // Example: [A, B] with B a child of A makes A expanded; a leaf or the last row is never
        // expanded.
        return position + 1 < mNodes.size() && mNodes.get(position + 1).getParent() == mNodes.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tree_node, parent, false);
        }
        final Node node = mNodes.get(position);
        TextView name = ViewHolder.get(convertView, R.id.tree_node_name);
        String mark = node.isLeaf() ? "" : (isExpanded(position) ? "- " : "+ ");
        name.setText(mark + node.getName());
        // Example: a level-2 node gets 2 * 40 + 20 = 100 px of left padding.
        name.setPadding(node.getLevel() * 40 + 20, name.getPaddingTop(), name.getPaddingRight(), name.getPaddingBottom());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, since rows inserted or removed above
                // can shift it; Node does not override equals, so indexOf matches this exact node.
                onNodeClick(mNodes.indexOf(node));
            }
        });
        return convertView;
    }

    private void onNodeClick(int position) {
        Node node = mNodes.get(position);
        if (node.isLeaf()) {
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType(node.getId());
            carrier.setObject(node.getName());
            carrier.setAreaCode(node.getCode());
            EventBus.getDefault().post(carrier);
            return;
        }
        if (isExpanded(position)) {
            // 收起:移除其后所有层级更深的节点
            int level = node.getLevel();
            // Example: [A, B, C, D] with levels 0, 1, 2, 0; collapsing A removes B and C and stops
            // at D, so expanded descendants close too.
            while (position + 1 < mNodes.size() && mNodes.get(position + 1).getLevel() > level) {
                mNodes.remove(position + 1);
            }
        } else {
            // Only direct children are added, so they show collapsed.
            mNodes.addAll(position + 1, node.getChildren());
        }
        notifyDataSetChanged();
    }
}
