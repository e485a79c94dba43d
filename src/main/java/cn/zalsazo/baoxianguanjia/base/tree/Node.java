/*
 * One tree entry holding id, parent id, data and priority, with parent and child links that
 * TreeListViewAdapter fills in. Level, leaf state and visibility are worked out from those links
 * on each call, not stored.
 */
package cn.zalsazo.baoxianguanjia.base.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点，由TreeListViewAdapter根据数据对象的注解字段生成。
 */
public class Node {
    private Object id;
    private Object pId;
    private Object data;
    private int priority;
    private boolean isExpand = false;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(Object id, Object pId, Object data, int priority) {
        this.id = id;
        this.pId = pId;
        this.data = data;
        this.priority = priority;
    }

    public Object getId() {
        return id;
    }

    public Object getpId() {
        return pId;
    }

    public Object getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * 层级，根节点为0
     */
    public int getLevel() {
        // Counts steps up to a root. A child of a child of a root gives 0+1+1 = 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起时子孙节点一并收起
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Collapsing recurses down, so reopening this node shows its children closed. Expanding
        // changes only this node.
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }

    /**
     * 父节点都展开时可见
     */
    public boolean isVisible() {
        // && binds before ||. A root is always visible; any other node needs its parent expanded
        // and itself visible, up to the root.
        return parent == null || parent.isExpand() && parent.isVisible();
    }
}
