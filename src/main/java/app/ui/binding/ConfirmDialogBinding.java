/*
 * Data binding for a confirm dialog. The public constructor maps the root into a six-slot array,
 * with slots 1 to 5 filled by view id. The private constructor passes those slots to
 * BaseDialogBinding and then schedules a first rebind. With no variables and no observed fields,
 * executeBindings only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

public class ConfirmDialogBinding extends BaseDialogBinding {

  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  @NonNull
  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1;

  static {
    viewIdMap.put(R.id.ic_icon_top, 1);
    viewIdMap.put(R.id.txt_title, 2);
    viewIdMap.put(R.id.txt_description, 3);
    viewIdMap.put(R.id.btn_submit, 4);
    viewIdMap.put(R.id.txt_cancel, 5);
  }

  public ConfirmDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdMap));
  }

  private ConfirmDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: button 4, icon 1, cancel 5,
    // description 3, title 2. Any change to a slot in viewIdMap must be matched here.
    super(bindingComponent, root, 0, (MaterialButton) bindings[4], (AppCompatImageView) bindings[1],
        (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[2]);
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the tag that mapBindings used to find the root layout, leaving the tag free.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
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
