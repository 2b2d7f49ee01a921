package app.lists;

import java.util.List;

/**
 * The rows an expandable list shows, in order, and each row's state.
 */
public interface ItemList<T> {
    List<T> getKeys();

    ListItem<T> getListItem(T key);

    /** Shows or hides the rows under the key. */
    void toggle(T key);
}
