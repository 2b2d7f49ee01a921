/*
 * Finds and holds the views of one book or course list row: thumbnail, title, publisher text, a
 * progress container with a circular bar and its text, a live badge and an open button. Both
 * inflate overloads inflate the row layout and hand its root to bind. bind looks up each child by
 * id in a fixed order and fails with NullPointerException, naming the first id it cannot find. The
 * resulting binding never changes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;
import com.google.android.material.button.MaterialButton;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * Views of item_book_list: one course or book of a list, with its progress.
 */
public final class ItemBookListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView thumbnail;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView publisherText;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final AppCompatTextView progressText;

  @NonNull
  public final AppCompatTextView liveBadge;

  @NonNull
  public final MaterialButton openButton;

  private ItemBookListBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView thumbnail,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView publisherText,
      @NonNull LinearLayout progressContainer, @NonNull CircularProgressBar progressBar,
      @NonNull AppCompatTextView progressText, @NonNull AppCompatTextView liveBadge,
      @NonNull MaterialButton openButton) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.titleText = titleText;
    this.publisherText = publisherText;
    this.progressContainer = progressContainer;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.liveBadge = liveBadge;
    this.openButton = openButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and stays detached.
   */
  @NonNull
  public static ItemBookListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, while a
    // non-null parent still supplies layout params; attaching is then done by hand. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_book_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookListBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup break out while id still holds the id that was
    // not found; reaching the return means all eight views were found. The order of the checks
    // decides which id is reported when several views are absent.
    missingId: {
      id = R.id.thumbnail;
      AppCompatImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.thumbnail_publisher;
      AppCompatTextView publisherText = ViewBindings.findChildViewById(rootView, id);
      if (publisherText == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.circular_progress_bar;
      CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.live_status;
      AppCompatTextView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.btn_open;
      MaterialButton openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type fails here with
      // ClassCastException even after every child was found.
      return new ItemBookListBinding((LinearLayout) rootView, thumbnail, titleText, publisherText,
          progressContainer, progressBar, progressText, liveBadge, openButton);
    }
    // getResourceName turns the numeric id into its full resource name for the message; for
    // example, a row without the live badge reports the name of R.id.live_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
