/*
 * Binds a drawer channel row, mapping the row layout and its channel and count text views into the
 * ChildItemBinding fields container, channelText and countText. Without variables, each binding
 * pass only resets the dirty flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

/**
 * Binding for a channel row in the drawer.
 */
public class ItemMultiChannelBinding extends ChildItemBinding {

  /**
   * rl_channel, txt_channel and txt_count take slots 1 to 3, which matches the order of the base
   * constructor's parameters.
   */
  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.rl_channel, 1);
    viewIdIndexes.put(ViewIds.txt_channel, 2);
    viewIdIndexes.put(ViewIds.txt_count, 3);
  }

  private long dirtyFlags = -1L;

  public ItemMultiChannelBinding(DataBindingComponent bindingComponent, View root) {
    // Four slots, with the root at 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdIndexes));
  }

  private ItemMultiChannelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[1]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[3]);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root, so the library can find it again from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for any id, because there are no variables to set.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
