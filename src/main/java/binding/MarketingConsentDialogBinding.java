/*
 * Binds the marketing consent layout: the root plus a consent checkbox and a continue button,
 * which are passed to the superclass. The public constructor maps three slots; the private one
 * hands the button and the checkbox to the superclass, clears the root's tag and invalidates so a
 * first pass is scheduled. The binding has no variables, so each pass only clears the dirty flag.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.CheckableButtonBaseBinding;

import com.galridex.kautilya.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for the marketing consent dialog: the consent box and the continue button.
 */
public class MarketingConsentDialogBinding extends CheckableButtonBaseBinding {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(R.id.cb_consent, 1);
    // The checkbox takes slot 1 and the button slot 2; slot 0 is the root.
    viewIdIndexes.put(R.id.btn_continue, 2);
  }

  /**
   * Starts at all bits set, then invalidateAll sets it to 1.
   */
  private long dirtyFlags = -1L;

  public MarketingConsentDialogBinding(DataBindingComponent bindingComponent, View root) {
    // Three slots: the root, the checkbox and the button.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIdIndexes));
  }

  private MarketingConsentDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The superclass takes the button (slot 2) before the checkbox (slot 1), so the slots are not
    // in argument order.
    super(bindingComponent, root, 0
        , (MaterialButton) bindings[2]
        , (AppCompatCheckBox) bindings[1]);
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
    synchronized (this) {
      // Work is pending while any dirty bit is set.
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
    // No variables exist, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
