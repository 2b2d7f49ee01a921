/*
 * Shows bookmarks as rows with an icon, the bookmark's notes and its creation date, and routes
 * taps to a Listener. A row tap is reported at once. The delete button runs DeleteTask on the
 * thread-pool executor, which posts a delete request for that bookmark's id. Only on a 200 reply
 * does it remove the bookmark from the list, refresh the rows and tell the listener. Any other
 * outcome shows a localized error toast and leaves the list untouched.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookmarkEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * The bookmarks of a book: a tap opens one, the delete button removes it on the server and from
 * the list.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    public interface Listener {
        void onBookmarkDeleted(String id);

        void onBookmarkClicked(BookmarkEntity bookmark);

        void onBookmarksChanged();
    }

    private final Context context;
    /**
     * Not final because setBookmarks swaps in a new list. The caller's list reference is kept as
     * given, so DeleteTask's removal also changes the caller's list.
     */
    private ArrayList<BookmarkEntity> bookmarks;
    private final Listener listener;

    public BookmarkAdapter(Context context, ArrayList<BookmarkEntity> bookmarks, Listener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row. A null list is allowed, since
     * getItemCount then reports zero.
     */
    public void setBookmarks(ArrayList<BookmarkEntity> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.annotation_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        BookmarkEntity bookmark = bookmarks.get(position);
        holder.icon.setImageResource(R.drawable.ic_bookmark);
        holder.text.setText(bookmark.getNotes());
        holder.date.setText(bookmark.getCreatedDate());
        // Both lambdas capture this row's bookmark. A recycled holder therefore gets fresh
        // listeners on each bind rather than keeping those of an earlier bookmark.
        holder.itemView.setOnClickListener(v -> listener.onBookmarkClicked(bookmark));
        // Each tap starts a new task. THREAD_POOL_EXECUTOR lets deletes run in parallel instead of
        // queuing behind other AsyncTasks on the default serial executor.
        holder.deleteButton.setOnClickListener(v -> new DeleteTask(bookmark).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    @Override
    public int getItemCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final BookmarkEntity bookmark;

        DeleteTask(BookmarkEntity bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Posts an empty form to activities/<id>/delete. Only status 200 counts as
                // success, so a reply such as 204 or 404 yields false.
                HttpResponse response = ApiClient.post("activities/" + bookmark.getId() + "/delete", new HashMap<>());
                return response.getStatusCode() == 200;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (!deleted) {
                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs on the main thread, so changing the list and notifying here cannot interleave
            // with binding.
            bookmarks.remove(bookmark);
            notifyDataSetChanged();
            // The delete callback carries only the id and always comes before the general
            // onBookmarksChanged signal.
            listener.onBookmarkDeleted(bookmark.getId());
            listener.onBookmarksChanged();
        }
    }

    /**
     * Looks up the row's four views once per inflation, so binding does not repeat findViewById.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;
        final TextView date;
        final Button deleteButton;

        BookmarkViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.annotation_icon);
            text = view.findViewById(R.id.annotation_text);
            date = view.findViewById(R.id.annotation_date);
            deleteButton = view.findViewById(R.id.annotation_delete_btn);
        }
    }
}
