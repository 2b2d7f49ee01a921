/*
 * Binds a loader row whose root is a RelativeLayout and which has no children mapped by id. With a
 * null id table and a single slot, mapBindings yields only the root at slot 0, which the
 * constructor keeps in a private field. The dirty flag only tracks a pending rebind: it is set on
 * construction and by invalidateAll, and cleared by executeBindings.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RelativeLayoutBinding extends LoaderItemBinding {

  private static final SparseIntArray viewIdToIndex;

  static {
    // A null table means no child is looked up by id, so the one-slot array holds only the root.
    viewIdToIndex = null;
  }

  private long dirtyFlags;

  private final RelativeLayout root;

  public RelativeLayoutBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, viewIdToIndex));
  }

  private RelativeLayoutBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        );
    dirtyFlags = -1L;
    // this.root is the private field, while the bare root passed to setRootTag below is the
    // constructor parameter.
    this.root = (RelativeLayout) bindings[0];
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is bound, so a pass only clears the flag.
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
