/*
 * Holds the roots, each node's child list, each node's level and a set of collapsed nodes;
 * getVisibleNodes walks the roots depth first and descends only into expanded nodes.
 */
package app.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree kept in memory; nodes start expanded.
 */
public class LongTreeStore<T> implements ItemList<T> {

    private final List<T> roots = new ArrayList<>();
    private final Map<T, List<T>> children = new HashMap<>();
    private final Map<T, Integer> levels = new HashMap<>();
    private final Set<T> collapsed = new HashSet<>();

    /**
     * A null parent makes a root at level 0; otherwise the level is one more than the parent's, so
     * a parent must be added before its children, or they get level 1.
     */
    void add(T parent, T node) {
        if (parent == null) {
            roots.add(node);
            levels.put(node, 0);
        } else {
            children.computeIfAbsent(parent, k -> new ArrayList<>()).add(node);
            levels.put(node, getLevel(parent) + 1);
        }
    }

    @Override
    public void collapseChildren(T id) {
        collapsed.add(id);
    }

    @Override
    public void toggle(T id) {
        // remove returns true when the node was collapsed, which expands it; otherwise the node
        // becomes collapsed.
        if (!collapsed.remove(id)) collapsed.add(id);
    }

    @Override
    public boolean isExpanded(T id) {
        // A leaf never counts as expanded.
        return hasChildren(id) && !collapsed.contains(id);
    }

    @Override
    public boolean hasChildren(T id) {
        List<T> nodes = children.get(id);
        return nodes != null && !nodes.isEmpty();
    }

    @Override
    public int getLevel(T id) {
        Integer level = levels.get(id);
        return level == null ? 0 : level;
    }

    @Override
    public List<T> getVisibleNodes() {
        List<T> visible = new ArrayList<>();
        addVisible(roots, visible);
        return visible;
    }

    /**
     * With A holding B and B holding C, collapsing B gives A, B.
     */
    private void addVisible(List<T> nodes, List<T> visible) {
        for (T node : nodes) {
            visible.add(node);
            if (isExpanded(node)) addVisible(children.get(node), visible);
        }
    }
}
