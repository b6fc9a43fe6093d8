/*
 * Builds a region tree from the constructor alone: passing a parent appends the new node to that
 * parent's children, so children keep construction order. getLevel walks parent links, giving 0
 * for a root, 1 for its child and 2 for a grandchild.
 */
package com.lanmevia.solarcloud.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区树的节点:名称、id、地区编码;parent 为 null 即根节点。构造时把自己加入 parent 的子节点
 */
public class Node {
    private Node parent;
    private List<Node> children = new ArrayList<>();
    private String name;
    private String id;
    private String code;

    public Node(Node parent, String name, String id, String code) {
        this.parent = parent;
        this.name = name;
        this.id = id;
        this.code = code;
        if (parent != null)
            parent.children.add(this);
    }

    public Node getParent() {
        return parent;
    }

    public List<Node> getChildren() {
        // Returns the field itself, which TreeAdapter inserts into its rows when expanding.
        return children;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * 层级,根为 0
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
