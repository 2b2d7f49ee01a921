/*
 * Binds the row shown at the end of a live session list while more items load, which holds only a
 * ProgressBar inside a LinearLayout root. inflate inflates the layout detached, attaches it by
 * hand if asked, and passes the root to bind. bind fails with a NullPointerException naming the
 * progress bar's id when that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

/**
 * Views of item_live_session_progress: the spinner shown while more live sessions load.
 */
public final class ItemLiveSessionProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressView;

  private ItemLiveSessionProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressView) {
    this.rootView = rootView;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveSessionProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveSessionProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attachToRoot false, so inflate returns the layout's root, which
    // bind needs. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_live_session_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveSessionProgressBinding bind(@NonNull View rootView) {
    int id;
    // There is only one lookup, so the only id this block can report is R.id.progress_bar.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails with ClassCastException.
      return new ItemLiveSessionProgressBinding((LinearLayout) rootView, progressView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
