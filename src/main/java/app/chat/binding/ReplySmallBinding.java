/*
 * Binds the small reply layout, a card holding an image and initials text, without data binding.
 * inflate creates the tree and passes its root to bind, which looks up both children by ID and
 * throws NullPointerException naming the first one it cannot find.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import app.community.layouts.LayoutIds;
import app.community.layouts.ViewIds;

public final class ReplySmallBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatTextView initialsText;

  private ReplySmallBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView imageView, @NonNull AppCompatTextView initialsText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.initialsText = initialsText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplySmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_reply_small, parent, false);
    // Requires a non-null parent when attachToParent is true; inflating against parent without
    // attaching keeps the parent's layout params on the root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReplySmallBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that, after a break, it names the missing view: if
    // iv_image is absent, the message names iv_image even when txt_initials is also absent.
    missingId: {
      id = ViewIds.iv_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.txt_initials;
      AppCompatTextView initialsText = ViewBindings.findChildViewById(rootView, id);
      if (initialsText == null) {
        break missingId;
      }

      return new ReplySmallBinding((MaterialCardView) rootView, imageView, initialsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
