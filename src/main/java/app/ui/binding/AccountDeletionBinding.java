/*
 * Concrete data-binding class for a layout with a title, a description and cancel and continue
 * buttons, and it fills the view fields of CancelContinueBinding. The constructor maps tagged
 * views into a five-slot array, passes slots 1 to 4 up to the base class and keeps slot 0 as the
 * root. A single dirty flag is set on construction and cleared by executeBindings. Because there
 * are no variables and no observed fields, binding only clears that flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import com.galridex.kautilya.reader.R;

public class AccountDeletionBinding extends CancelContinueBinding {
  /**
   * Maps each child ID to its slot in the array that mapBindings fills. Slot 0 is left for the
   * root view.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.txt_title, 1);
    sViewsWithIds.put(R.id.txt_description, 2);
    sViewsWithIds.put(R.id.btn_cancel, 3);
    sViewsWithIds.put(R.id.btn_continue, 4);
  }
  private final LinearLayoutCompat mboundView0;

  public AccountDeletionBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }
  private AccountDeletionBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed by the map, not in index order: btn_cancel is 3 and btn_continue is 4, then
    // txt_description is 2 and txt_title is 1, matching the base constructor's parameter order. A
    // local field count of 0 means no field is observed.
    super(bindingComponent, root, 0
        , (com.google.android.material.button.MaterialButton) bindings[3]
        , (com.google.android.material.button.MaterialButton) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Java runs the dirtyFlags field initializer before this constructor body, so the value of 1
    // set by invalidateAll replaces the all-ones starting value.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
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

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every variable ID, so no layout variable can be set on this binding.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
