/*
 * Binds the small image attachment layout without data binding. inflate creates the view tree, and
 * bind looks up the image, count text and dark overlay views under the root, then wraps them in a
 * new instance. Lookup stops at the first ID it cannot find and throws NullPointerException naming
 * that ID, so a binding is either complete or not returned at all.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.community.layouts.LayoutIds;
import app.community.layouts.ViewIds;

public final class ImageAttachmentSmallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View blackView;

  @NonNull
  public final AppCompatTextView countText;

  @NonNull
  public final AppCompatImageView imageView;

  private ImageAttachmentSmallBinding(@NonNull FrameLayout rootView, @NonNull View blackView,
      @NonNull AppCompatTextView countText, @NonNull AppCompatImageView imageView) {
    this.rootView = rootView;
    this.blackView = blackView;
    this.countText = countText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageAttachmentSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take the parent's layout
    // params; attaching happens next and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.item_image_attachment_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageAttachmentSmallBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves this block it still holds the missing
    // ID; the order iv_image, txt_count, view_black decides which one is reported if several are
    // missing.
    missingId: {
      id = ViewIds.iv_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.txt_count;
      AppCompatTextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ViewIds.view_black;
      View blackView = ViewBindings.findChildViewById(rootView, id);
      if (blackView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ImageAttachmentSmallBinding((FrameLayout) rootView, blackView, countText,
          imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
