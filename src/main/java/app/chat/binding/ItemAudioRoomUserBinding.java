/*
 * Binds one audio room participant tile, passing six id-mapped views to ParticipantItemBinding in
 * that class's parameter order. It declares no variables and watches no observables, so a rebind
 * only clears the dirty flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for one audio room participant.
 */
public class ItemAudioRoomUserBinding extends ParticipantItemBinding {

  /**
   * Slot numbers for the six ids. Slot 0 is the root, which the bindings array holds but the base
   * constructor does not receive.
   */
  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.iv_user, 1);
    viewIdIndexes.put(ViewIds.txt_initials, 2);
    viewIdIndexes.put(ViewIds.card_mic, 3);
    viewIdIndexes.put(ViewIds.iv_mic, 4);
    viewIdIndexes.put(ViewIds.txt_muted, 5);
    viewIdIndexes.put(ViewIds.txt_name, 6);
  }

  private long dirtyFlags = -1L;

  public ItemAudioRoomUserBinding(DataBindingComponent bindingComponent, View root) {
    // Seven slots: the root plus six ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdIndexes));
  }

  private ItemAudioRoomUserBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order here is mic card (slot 3), mic icon (4), user image (1), initials (2), muted label
    // (5) and name (6). Swapping two same-typed arguments compiles but pairs the wrong views.
    super(bindingComponent, root, 0
        , (MaterialCardView) bindings[3]
        , (AppCompatImageView) bindings[4]
        , (AppCompatImageView) bindings[1]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[6]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the flag to 1 and requests a rebind, so executeBindings runs once on the next pass.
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
