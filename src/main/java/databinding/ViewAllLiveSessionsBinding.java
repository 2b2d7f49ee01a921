/*
 * Binds the live-sessions layout, whose root must be a SwipeRefreshLayout. The constructor looks
 * up every child view once by ID, so a missing ID fails at bind time rather than on first use.
 * inflate builds the layout detached and hands it to bind, and the included shimmer layout gets
 * its own binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ShimmerCardsBinding2;

import com.galridex.kautilya.reader.R;

/** Binding for activity_view_all_live_sessions: every live session, upcoming or past, page by page. */
public final class ViewAllLiveSessionsBinding implements ViewBinding {
    private final SwipeRefreshLayout root;
    public final SwipeRefreshLayout swipeRefresh;
    public final AppCompatImageView back;
    public final NestedScrollView scrollView;
    public final LinearLayout upcomingChip;
    public final AppCompatTextView upcomingLabel;
    public final LinearLayout pastChip;
    public final AppCompatTextView pastLabel;
    public final ShimmerCardsBinding2 shimmer;
    public final RecyclerView recyclerView;
    public final LinearLayout emptyState;
    public final ProgressBar progressBar;

    private ViewAllLiveSessionsBinding(SwipeRefreshLayout root) {
        this.root = root;
        // swipeRefresh is the same object as root, exposed under a public name.
        this.swipeRefresh = root;
        this.back = find(root, R.id.back);
        this.scrollView = find(root, R.id.scroll_view);
        this.upcomingChip = find(root, R.id.upcoming_chip);
        this.upcomingLabel = find(root, R.id.upcoming_label);
        this.pastChip = find(root, R.id.past_chip);
        this.pastLabel = find(root, R.id.past_label);
        // The shimmer view is an included layout, so it is wrapped in its own binding class
        // instead of being kept as a plain view.
        this.shimmer = ShimmerCardsBinding2.bind(find(root, R.id.shimmer));
        this.recyclerView = find(root, R.id.recycler_view);
        this.emptyState = find(root, R.id.empty_state);
        this.progressBar = find(root, R.id.progress_bar);
    }

    @Override
    public SwipeRefreshLayout getRoot() {
        return root;
    }

    public static ViewAllLiveSessionsBinding bind(View rootView) {
        // A root that is not a SwipeRefreshLayout fails this cast with ClassCastException.
        return new ViewAllLiveSessionsBinding((SwipeRefreshLayout) rootView);
    }

    public static ViewAllLiveSessionsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root's layout params are not resolved against any container.
        return bind(inflater.inflate(R.layout.activity_view_all_live_sessions, null, false));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        // findChildViewById searches the root's descendants. A null result becomes a
        // NullPointerException that names the missing ID's resource.
        View view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
