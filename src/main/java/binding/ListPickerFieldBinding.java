/*
 * Ties a layout's root and its auto-complete text view, actv, to slots in a binding object. The
 * layout has no variables, so each binding pass only clears a dirty flag. The public constructor
 * maps the views into slots, and the private one takes actv from slot 1, clears the root's tag,
 * sets the root tag and invalidates everything so a first pass is scheduled.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.kautilya.reader.R;

/**
 * Binding for a custom field picked from a list.
 */
public class ListPickerFieldBinding extends ViewDataBinding {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    // Slot 0 is the root; actv takes slot 1.
    viewIdIndexes.put(R.id.actv, 1);
  }

  public final AppCompatAutoCompleteTextView actv;

  /**
   * All bits set marks everything dirty until invalidateAll sets the value to 1.
   */
  private long dirtyFlags = -1L;

  public ListPickerFieldBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: the root and actv.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdIndexes));
  }

  private ListPickerFieldBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.actv = (AppCompatAutoCompleteTextView) bindings[1];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // No variables exist, so the only work is marking the binding clean.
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
    // No variable ids are known, so every set is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
