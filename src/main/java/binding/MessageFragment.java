/*
 * Binds the payment failed layout: the root, a title, a description and a try again button, with
 * the three views handed to the superclass. The public constructor maps four slots; the private
 * one passes the views on, clears the root's tag and invalidates so a first pass is scheduled.
 * There are no variables, so a pass only clears the dirty flag.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ActionButtonsBinding;

import com.galridex.kautilya.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for the payment failed screen: its message and the try again button.
 */
public class MessageFragment extends ActionButtonsBinding {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(R.id.txt_title, 1);
    viewIdIndexes.put(R.id.txt_description, 2);
    // The title takes slot 1, the description slot 2 and the button slot 3; slot 0 is the root.
    viewIdIndexes.put(R.id.btn_try_again, 3);
  }

  private long dirtyFlags = -1L;

  public MessageFragment(DataBindingComponent bindingComponent, View root) {
    // Four slots: the root and the three views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdIndexes));
  }

  private MessageFragment(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The superclass order is button (slot 3), title (slot 1), description (slot 2), so the order
    // differs from the slot numbers.
    super(bindingComponent, root, 0
        , (MaterialButton) bindings[3]
        , (AppCompatTextView) bindings[1]
        , (AppCompatTextView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With no variables, a pass only marks the binding clean.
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
    // Every variable id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
