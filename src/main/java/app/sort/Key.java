package app.sort;

/** A key that a {@link Sorter} compares. */
public interface Key {
}
