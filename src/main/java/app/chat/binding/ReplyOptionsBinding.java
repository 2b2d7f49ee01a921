/*
 * Binds a message action panel by locating its views in an inflated hierarchy and passing them to
 * ReactionInputBinding's constructor. A static table maps eleven view ids to slots 1 through 11,
 * and the root takes slot 0 and becomes copyLayout. No variables or observable fields are bound,
 * so the dirty flag only records that a rebind is due: the constructor and invalidateAll set it,
 * and executeBindings clears it.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

import com.vanniktech.emoji.EmojiEditText;

public class ReplyOptionsBinding extends ReactionInputBinding {

  private static final SparseIntArray viewIdToIndex;

  static {
    viewIdToIndex = new SparseIntArray();
    viewIdToIndex.put(ViewIds.rv_recent_reacitons, 1);
    viewIdToIndex.put(ViewIds.edt_chat, 2);
    viewIdToIndex.put(ViewIds.ll_reply_in_thread, 3);
    viewIdToIndex.put(ViewIds.txt_reply_in_thread, 4);
    viewIdToIndex.put(ViewIds.txt_disabled_label, 5);
    viewIdToIndex.put(ViewIds.txt_copy_text, 6);
    viewIdToIndex.put(ViewIds.txt_see_reactions, 7);
    viewIdToIndex.put(ViewIds.txt_report_user, 8);
    viewIdToIndex.put(ViewIds.txt_report_message, 9);
    viewIdToIndex.put(ViewIds.txt_block_user, 10);
    viewIdToIndex.put(ViewIds.txt_copy_link_to_msg, 11);
  }

  private long dirtyFlags;

  public ReplyOptionsBinding(DataBindingComponent bindingComponent, View root) {
    // Twelve slots cover index 0 for the root plus the eleven mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, viewIdToIndex));
  }

  private ReplyOptionsBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Each slot is cast to the widget type its parameter expects, so the layout must hold that
    // type at the matching id, or construction throws ClassCastException.
    super(bindingComponent, root, 0
        , (EmojiEditText) bindings[2]
        , (LinearLayoutCompat) bindings[3]
        , (LinearLayoutCompat) bindings[0]
        , (RecyclerView) bindings[1]
        , (AppCompatTextView) bindings[10]
        , (AppCompatTextView) bindings[11]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[9]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[7]
        );
    // Either this value or the 1 set by invalidateAll keeps hasPendingBindings() true until
    // executeBindings runs.
    dirtyFlags = -1L;
    // Clears the tag mapBindings used to find the root, then setRootTag stores this binding on the
    // root view.
    this.copyLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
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
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 1;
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
