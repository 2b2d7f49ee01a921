package app.treeview;

/**
 * Fills a tree store node by node.
 */
public class TreeNodeBuilder<T> {

    private final LongTreeStore<T> store;

    public TreeNodeBuilder(LongTreeStore<T> store) {
        this.store = store;
    }

    /** Adds a node at the given level; level 0 is the top of the tree. */
    public void addNodeAtLevel(T id, int level) {
        if (level != 0) throw new IllegalArgumentException("only top-level nodes are added by level");
        store.add(null, id);
    }

    public void addChildNode(T parent, T child) {
        store.add(parent, child);
    }
}
