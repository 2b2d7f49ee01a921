/*
 * Holds one ZoomImageView field, set once by the constructor, for a layout bound through
 * ViewDataBinding.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.community.activities.ZoomImageView;

public abstract class ZoomBinding extends ViewDataBinding {
  @NonNull
  public final ZoomImageView zoomImage;

  /**
   * _localFieldCount is passed unchanged to the superclass; this class adds no observed fields of
   * its own.
   */
  protected ZoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ZoomImageView zoomImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.zoomImage = zoomImage;
  }
}
