package app.lists;

/**
 * One row of an expandable list: its key, whether it shows, and whether rows hang under it.
 */
public class ListItem<T> {
    private final T key;
    private final boolean visible;
    private final boolean children;

    public ListItem(T key, boolean visible, boolean children) {
        this.key = key;
        this.visible = visible;
        this.children = children;
    }

    public T getKey() {
        return key;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean hasChildren() {
        return children;
    }
}
