/*
 * View binding for a progress overlay: a RelativeLayout root that holds a progress bar. bind looks
 * up only the progress bar, and the root also serves as overlayLayout. The other bindings call
 * bind on their rl_progress view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class ProgressOverlayBinding implements ViewBinding {
    private final RelativeLayout rootLayout;
    public final ProgressBar progressBar;
    /**
     * This is the same object as the root, because bind passes rootView for both.
     */
    public final RelativeLayout overlayLayout;

    private ProgressOverlayBinding(RelativeLayout rootLayout, ProgressBar progressBar, RelativeLayout overlayLayout) {
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.overlayLayout = overlayLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootLayout;
    }

    public static ProgressOverlayBinding bind(View rootView) {
        // There is only one required child, so the error path uses the progress bar's id directly
        // instead of tracking it in a variable.
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
        if (progressBar != null) {
            // The root must be a RelativeLayout; otherwise this cast throws ClassCastException,
            // even though the progress bar was found.
            RelativeLayout overlayLayout = (RelativeLayout) rootView;
            return new ProgressOverlayBinding((RelativeLayout) rootView, progressBar, overlayLayout);
        }

        // Reached only when no progress_bar view exists under rootView; the message names that id.
        String missingId = rootView.getResources().getResourceName(R.id.progress_bar);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
