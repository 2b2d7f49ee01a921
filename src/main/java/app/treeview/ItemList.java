package app.treeview;

import java.util.List;

/**
 * The state of a tree of nodes as a list shows it: which nodes are visible, at what level, and
 * which are expanded.
 */
public interface ItemList<T> {

    /** Collapses the node, so its descendants are hidden. */
    void collapseChildren(T id);

    /** Expands or collapses the node. */
    void toggle(T id);

    boolean isExpanded(T id);

    boolean hasChildren(T id);

    /** 0 for a top-level node. */
    int getLevel(T id);

    /** The nodes a list shows, in tree order: top-level nodes and the children of expanded nodes. */
    List<T> getVisibleNodes();
}
