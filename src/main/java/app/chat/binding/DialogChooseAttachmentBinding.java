/*
 * Binds the attachment chooser dialog layout to the ChooseAttachmentBinding fields by looking up
 * seven views by id. It declares no variables and observes nothing, so its only state is a dirty
 * flag. invalidateAll sets that flag and executeBindings clears it.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

import com.google.android.material.button.MaterialButton;

/**
 * Binding for the attachment chooser dialog.
 */
public class DialogChooseAttachmentBinding extends ChooseAttachmentBinding {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.ll_take_photo, 1);
    viewIdIndexes.put(ViewIds.ll_choose_from_lib, 2);
    viewIdIndexes.put(ViewIds.ll_add_file, 3);
    viewIdIndexes.put(ViewIds.txt_recent_title, 4);
    viewIdIndexes.put(ViewIds.rv_recent_media, 5);
    viewIdIndexes.put(ViewIds.btn_upload, 6);
    viewIdIndexes.put(ViewIds.ib_send, 7);
  }

  private long dirtyFlags = -1L;

  public DialogChooseAttachmentBinding(DataBindingComponent bindingComponent, View root) {
    // Eight slots: index 0 holds the root, and 1 to 7 hold the ids in viewIdIndexes.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, viewIdIndexes));
  }

  private DialogChooseAttachmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the base constructor's order, not the slot order. Slot 3 (ll_add_file)
    // becomes filesButton, slot 1 (ll_take_photo) becomes cameraButton, slot 7 (ib_send) becomes
    // sendButton and slot 6 (btn_upload) becomes doneButton.
    super(bindingComponent, root, 0
        , (LinearLayoutCompat) bindings[3]
        , (LinearLayoutCompat) bindings[2]
        , (LinearLayoutCompat) bindings[1]
        , (AppCompatImageButton) bindings[7]
        , (MaterialButton) bindings[6]
        , (RecyclerView) bindings[5]
        , (AppCompatTextView) bindings[4]);
    ((View) bindings[0]).setTag(null);
    // The root's tag is cleared first, and then this binding is stored on the root, so the library
    // can find the binding from that view later.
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
