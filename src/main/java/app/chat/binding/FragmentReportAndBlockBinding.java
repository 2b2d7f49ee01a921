/*
 * Binds the report and block layout, handing six mapped views, the root among them, to the
 * ReplyStateBindingBase constructor. It has no variables: invalidateAll marks the binding dirty
 * and requests a rebind, and executeBindings only clears the flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

import com.google.android.material.button.MaterialButton;

/**
 * Binding for the report and block sheet: the reasons list, its title and the submit button.
 */
public class FragmentReportAndBlockBinding extends ReplyStateBindingBase {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.txt_title, 1);
    viewIdIndexes.put(ViewIds.txt_description, 2);
    viewIdIndexes.put(ViewIds.rv_report_block, 3);
    viewIdIndexes.put(ViewIds.progress_bar, 4);
    viewIdIndexes.put(ViewIds.btn_submit, 5);
  }

  private long dirtyFlags = -1L;

  public FragmentReportAndBlockBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root at 0 and the five ids above at 1 to 5.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdIndexes));
  }

  private FragmentReportAndBlockBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root at slot 0 is also passed to the base as a RelativeLayout, so the layout's root must
    // be a RelativeLayout or this cast throws. The submit button (slot 5) goes first, and the
    // title and description text views (slots 1 and 2) go last.
    super(bindingComponent, root, 0
        , (MaterialButton) bindings[5]
        , (ProgressBar) bindings[4]
        , (RelativeLayout) bindings[0]
        , (RecyclerView) bindings[3]
        , (AppCompatTextView) bindings[1]
        , (AppCompatTextView) bindings[2]);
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
