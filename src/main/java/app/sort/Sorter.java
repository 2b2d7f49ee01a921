/*
 * Declares character bounds, a count, length-limited copying between slots, and key comparison.
 */
package app.sort;

import app.slot.Slot;

public interface Sorter {

    char firstChar();

    int count();

    char lastChar();

    void copyInto(Slot source, Slot target, int length);

    int compareKeys(Key key1, Key key2);
}
