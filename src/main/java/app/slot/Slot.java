package app.slot;

/** A slot that a {@link app.sort.Sorter} copies entries between. */
public interface Slot {
}
