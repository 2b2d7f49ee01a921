/*
 * Binds a toolbar layout wrapped in a MaterialCardView by passing the toolbar and title, found by
 * id, to ToolbarTitleBinding and keeping the card root in a private field. mapBindings fills three
 * slots: the card at 0, tool_bar at 1 and txt_title at 2. The flag only marks a pending rebind,
 * which executeBindings clears.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import com.google.android.material.card.MaterialCardView;

public class ToolbarCardBinding extends ToolbarTitleBinding {

  private static final SparseIntArray viewIdToIndex;

  static {
    viewIdToIndex = new SparseIntArray();
    viewIdToIndex.put(ViewIds.tool_bar, 1);
    viewIdToIndex.put(ViewIds.txt_title, 2);
  }

  private long dirtyFlags;

  private final MaterialCardView cardView;

  public ToolbarCardBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIdToIndex));
  }

  private ToolbarCardBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (Toolbar) bindings[1]
        , (AppCompatTextView) bindings[2]
        );
    // Starts fully dirty. invalidateAll below narrows the flags to 1, which is still nonzero, so hasPendingBindings()
    // reports pending work.
    dirtyFlags = -1L;
    // The card root comes from slot 0, not from the id table, so it is cast and its tag cleared
    // here after the superclass has stored the other two views.
    this.cardView = (MaterialCardView) bindings[0];
    this.cardView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No variables are bound, so a pass only clears the flag.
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
    // Returns false for every id since the binding has no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
