/*
 * Builds a pre-ordered list of Nodes from annotated data objects and shows only the visible ones
 * in a ListView. The constructor reads each object by reflection, links children to parents, sorts
 * siblings and roots by priority, expands the shallow levels and filters visible rows. mAllNodes
 * stays fixed after that. Each click on a parent row rebuilds mVisibleNodes, and subclasses draw
 * rows in getConvertView.
 */
package cn.zalsazo.baoxianguanjia.base.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 树形ListView的适配器。数据对象用@TreeNodeId/@TreeNodePid/@TreeNodeData/@TreeNodePriority标注字段，
 * pId找不到对应id的节点为根节点；同一父节点下按数据顺序排列（priority大的在前）。点击有子节点的行展开/收起。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    /** 全部节点，按先序排列 */
    protected List<Node> mAllNodes;
    /** 当前显示的节点 */
    protected List<Node> mVisibleNodes;

    /**
     * @param defaultExpandLevel 层级小于此值的节点默认展开
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        this.mTree = mTree;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // getSortedNodes must run first, because it sets the expand flags that visibility depends
        // on.
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mVisibleNodes = filterVisibleNodes(mAllNodes);

        // Replaces any item click listener the ListView already had.
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView头部占用前面的位置
                expandOrCollapse(position - TreeListViewAdapter.this.mTree.getHeaderViewsCount());
            }
        });
    }

    /**
     * 展开或收起一个有子节点的行
     */
    public void expandOrCollapse(int position) {
        // Header and footer clicks land outside the visible range and are ignored.
        if (position < 0 || position >= mVisibleNodes.size()) {
            return;
        }
        Node node = mVisibleNodes.get(position);
        // Leaf rows do nothing. A toggle refilters all nodes, so a collapsed subtree drops out and
        // an expanded one comes back in pre-order.
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            mVisibleNodes = filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    /**
     * 下一个显示的节点，没有则返回null
     */
    public Node getNextNode(int position) {
        return position + 1 < mVisibleNodes.size() ? mVisibleNodes.get(position + 1) : null;
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a row above is expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mVisibleNodes.get(position), position, convertView, parent);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        for (T t : datas) {
            nodes.add(convertToNode(t));
        }
        // 每个节点挂到第一个id等于其pId的节点下
        for (Node child : nodes) {
            // A null pId makes a root. Otherwise the first other node whose id equals it becomes
            // the parent, so with duplicate ids only the earliest one gets children. A pId that
            // matches nothing also leaves a root.
            if (child.getpId() == null) {
                continue;
            }
            for (Node node : nodes) {
                if (node != child && child.getpId().equals(node.getId())) {
                    child.setParent(node);
                    node.getChildren().add(child);
                    break;
                }
            }
        }
        Comparator<Node> byPriority = new Comparator<Node>() {
            @Override
            public int compare(Node lhs, Node rhs) {
                // Sorts priorities in descending order: 5 against 2 gives 2-5 = -3, so 5 comes
                // first. Collections.sort is stable, so equal priorities keep data order.
                return rhs.getPriority() - lhs.getPriority();
            }
        };
        List<Node> roots = new ArrayList<>();
        for (Node node : nodes) {
            Collections.sort(node.getChildren(), byPriority);
            if (node.isRoot()) {
                roots.add(node);
            }
        }
        Collections.sort(roots, byPriority);

        List<Node> result = new ArrayList<>();
        for (Node root : roots) {
            addNode(result, root, defaultExpandLevel);
        }
        return result;
    }

    private void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        // With defaultExpandLevel 2, levels 0 and 1 are expanded, so rows down to level 2 show at
        // first. With 0, only the roots show.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    private Node convertToNode(T t) throws IllegalAccessException {
        Object id = null;
        Object pId = null;
        Object data = null;
        int priority = 0;
        // Reads only fields declared on the object's own class. If two fields carry the same
        // annotation, the one later in getDeclaredFields wins. Without annotations, id, pId and
        // data stay null and priority stays 0.
        for (Field field : t.getClass().getDeclaredFields()) {
            if (field.getAnnotation(TreeNodeId.class) != null) {
                field.setAccessible(true);
                id = field.get(t);
            } else if (field.getAnnotation(TreeNodePid.class) != null) {
                field.setAccessible(true);
                pId = field.get(t);
            } else if (field.getAnnotation(TreeNodeData.class) != null) {
                field.setAccessible(true);
                data = field.get(t);
            } else if (field.getAnnotation(TreeNodePriority.class) != null) {
                field.setAccessible(true);
                // getInt needs a primitive int-compatible field. Any other type throws
                // IllegalArgumentException out of the constructor.
                priority = field.getInt(t);
            }
        }
        return new Node(id, pId, data, priority);
    }

    private List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isVisible()) {
                result.add(node);
            }
        }
        return result;
    }
}
