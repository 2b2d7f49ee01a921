/*
 * Binds an onboarding row by mapping its title text view into OnboardingMainBinding. With no
 * variables, its binding state is only a pending flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

/**
 * Binding for one onboarding row.
 */
public class ItemChannelsOnboardingMainBinding extends OnboardingMainBinding {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.txt_title, 1);
  }

  private long dirtyFlags = -1L;

  public ItemChannelsOnboardingMainBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: the root at 0 and txt_title at 1.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdIndexes));
  }

  private ItemChannelsOnboardingMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatTextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root, so the library's lookup from that view returns it.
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

  /**
   * Rejects every variable id by returning false, so setting a variable on this layout has no
   * effect.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  /**
   * No observable fields are registered, so no change ever asks for a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
