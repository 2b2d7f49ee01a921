/*
 * Adapts the shared bookmark list to a screen's AnnotationActionListener. It passes the activity
 * and list straight to BookmarkAdapter and relays each of that adapter's three callbacks to the
 * matching method here.
 */
package adapters;

import android.app.Activity;

import com.galridex.reader.entities.BookmarkEntity;

import java.util.ArrayList;

import app.adapters.BookmarkAdapter;

/**
 * The bookmark list of the bookmarks screen, reporting to that screen's own listener.
 */
public class AnnotationsAdapter extends BookmarkAdapter {

    public interface AnnotationActionListener {
        void onListChanged();

        void onBookmarkSelected(BookmarkEntity bookmark);

        void onBookmarkDeleted(String bookmarkId);
    }

    public AnnotationsAdapter(Activity activity, ArrayList<BookmarkEntity> bookmarks, AnnotationActionListener listener) {
        // The anonymous Listener only forwards calls. The server delete and list updates stay in
        // BookmarkAdapter, which calls onBookmarkDeleted before onBookmarksChanged.
        super(activity, bookmarks, new Listener() {
            @Override
            public void onBookmarkDeleted(String id) {
                listener.onBookmarkDeleted(id);
            }

            @Override
            public void onBookmarkClicked(BookmarkEntity bookmark) {
                listener.onBookmarkSelected(bookmark);
            }

            @Override
            public void onBookmarksChanged() {
                listener.onListChanged();
            }
        });
    }
}
