/*
 * Finds the image and selection icon views once inside a FrameLayout root and keeps them for
 * callers. inflate creates that root from item_recent_media and wraps it.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.galridex.kautilya.reader.R;

/**
 * Binds the item_recent_media layout: a recent image and the mark that shows whether it is
 * selected.
 */
public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatImageView selectionIcon;

  private ImageItemBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.image = rootView.findViewById(R.id.iv_image);
    this.selectionIcon = rootView.findViewById(R.id.iv_select_unselect);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // while the parent still supplies layout parameters. The view is added to the parent by hand
    // only when the caller asks for it.
    View root = inflater.inflate(R.layout.item_recent_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws ClassCastException if the layout's root is not a FrameLayout.
    return new ImageItemBinding((FrameLayout) root);
  }
}
