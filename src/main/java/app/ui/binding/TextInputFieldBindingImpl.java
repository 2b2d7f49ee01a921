/*
 * Concrete binding for the text input layout, with no variables and no observed fields. The
 * constructor maps the views from the root, clears the layout's tag and marks bindings pending;
 * executeBindings only clears that mark.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.kautilya.reader.R;

public class TextInputFieldBindingImpl extends TextInputFieldBinding {
  /**
   * Maps R.id.edt to slot 1 of the array that mapBindings fills, so the edit text arrives as
   * bindings[1].
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.edt, 1);
  }

  /**
   * Starts with every bit set; invalidateAll narrows it to 1, and executeBindings clears it to 0.
   */
  private long dirtyFlags = -1L;

  public TextInputFieldBindingImpl(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private TextInputFieldBindingImpl(final DataBindingComponent bindingComponent,
      final View root, final Object[] bindings) {
    // Zero local fields are observed. Slot 0 of the mapped array is passed as the TextInputLayout,
    // and its tag is cleared right after.
    super(bindingComponent, root, 0
        , (com.google.android.material.textfield.TextInputEditText) bindings[1]
        , (com.google.android.material.textfield.TextInputLayout) bindings[0]
        );
    this.input.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Check if there are pending execution of bindings to be done immediately
      if (dirtyFlags != 0) {
        return true;
      }

      return false;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
      return;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every variableId, so no variable is ever accepted.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
