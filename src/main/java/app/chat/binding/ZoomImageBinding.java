/*
 * Binds a zoomable image layout by finding the ZoomImageView at iv_image and passing it to
 * ZoomBinding, while keeping the LinearLayout root in a private field. mapBindings fills two
 * slots: the root at 0 and the image at 1. The dirty flag is set on construction and by
 * invalidateAll and cleared by executeBindings, because no variables or observable fields are
 * bound.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import com.community.activities.ZoomImageView;

public class ZoomImageBinding extends ZoomBinding {

  private static final SparseIntArray viewIdToIndex;

  static {
    viewIdToIndex = new SparseIntArray();
    viewIdToIndex.put(ViewIds.iv_image, 1);
  }

  private long dirtyFlags;

  private final LinearLayout container;

  public ZoomImageBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: index 0 for the root and index 1 for the single mapped id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdToIndex));
  }

  private ZoomImageBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ZoomImageView) bindings[1]
        );
    dirtyFlags = -1L;
    this.container = (LinearLayout) bindings[0];
    // Clears the root's mapping tag before setRootTag stores this binding on the view.
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
