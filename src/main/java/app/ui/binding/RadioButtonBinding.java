/*
 * Data binding for a layout whose only view is an AppCompatRadioButton at the root. With a null id
 * map and one slot, mapBindings fills objects[0], which becomes radioButton. Binding work is
 * limited to dirtyFlags: invalidateAll sets it and requests a rebind, executeBindings clears it,
 * and setVariable returns false for every variable.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingComponent;

public class RadioButtonBinding extends ViewBindingBase {

  private static final android.util.SparseIntArray sparseIdMap = null;

  /**
   * Starts at -1, with all bits set, so pending bindings are reported even before invalidateAll
   * runs.
   */
  private long dirtyFlags = -1L;

  public RadioButtonBinding(
      @NonNull final DataBindingComponent bindings,
      @NonNull final View root
  ) {
    this(bindings, root, mapBindings(bindings, root, 1, null, sparseIdMap));
  }

  private RadioButtonBinding(
      @NonNull final DataBindingComponent bindings,
      @NonNull final View root,
      @NonNull final Object[] objects
  ) {
    super(
        bindings,
        root,
        0
    );
    this.radioButton = (androidx.appcompat.widget.AppCompatRadioButton) objects[0];
    this.radioButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  private final AppCompatRadioButton radioButton;

  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 1L;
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
