package app.fragments;

/**
 * Set when a bookmark may have changed in a player opened from the bookmarks list, so that list
 * reloads when shown again.
 */
public final class BookmarkState {
    public static boolean needsRefresh = false;

    private BookmarkState() {
    }
}
