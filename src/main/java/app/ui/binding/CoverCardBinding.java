/*
 * Wraps a card layout whose root is a LinearLayoutCompat. bind finds the cover image and the card
 * view under that root and fails at once with the id of the first one missing; otherwise it
 * returns an instance whose public fields point at those views.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CoverCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final LinearLayoutCompat content;

  @NonNull
  public final MaterialCardView thumbnailRoot;

  private CoverCardBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatImageView cover,
      @NonNull LinearLayoutCompat content, @NonNull MaterialCardView thumbnailRoot) {
    this.rootView = rootView;
    this.cover = cover;
    this.content = content;
    this.thumbnailRoot = thumbnailRoot;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cover;
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      // content is the root view itself, cast rather than looked up, so a root of another type
      // fails here with a ClassCastException before thumbnail_root is checked.
      LinearLayoutCompat content = (LinearLayoutCompat) rootView;

      id = R.id.thumbnail_root;
      MaterialCardView thumbnailRoot = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailRoot == null) {
        break missingId;
      }

      return new CoverCardBinding((LinearLayoutCompat) rootView, cover, content, thumbnailRoot);
    }
    // Reached only after a break, so id still holds the lookup that failed. For example, it holds
    // R.id.thumbnail_root when the cover was found but the card was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
