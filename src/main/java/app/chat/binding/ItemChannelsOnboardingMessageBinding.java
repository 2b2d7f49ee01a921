/*
 * Binds the onboarding message layout without looking up any child view. It keeps only a dirty
 * flag, which invalidateAll sets and executeBindings clears.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the onboarding message row, whose only bound view is its root.
 */
public class ItemChannelsOnboardingMessageBinding extends ViewDataBinding {

  /**
   * No id lookups, so mapBindings fills only slot 0, with the root.
   */
  private static final SparseIntArray viewIdIndexes = null;

  /**
   * Begins at -1, a nonzero value, so a pending rebind is reported even before the constructor's
   * invalidateAll sets it to 1.
   */
  private long dirtyFlags = -1L;

  public ItemChannelsOnboardingMessageBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, viewIdIndexes));
  }

  private ItemChannelsOnboardingMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    ((View) bindings[0]).setTag(null);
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
    // Reads the flag under the same lock that invalidateAll and executeBindings use, so a check
    // from another thread sees a settled value.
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
