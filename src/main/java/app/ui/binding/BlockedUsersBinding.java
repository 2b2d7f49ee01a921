/*
 * Data binding for a layout with a list, a no-data message and an included toolbar. The public
 * constructor runs mapBindings over the root into a five-slot array. The private one casts the
 * slots into its own fields and the superclass, then marks everything dirty. The layout has no
 * variables or observed fields, so a rebind only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

public class BlockedUsersBinding extends BaseRecyclerBinding {

  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final LinearLayoutCompat container;

  /**
   * Starts with every bit set; invalidateAll sets 0x1 and executeBindings clears it to 0, and
   * hasPendingBindings reports whether it is still nonzero.
   */
  private long mDirtyFlags = -1;
  @Nullable
  private final ToolbarBinding includedLayout;

  static {
    viewIdMap.put(R.id.rv_blocked_users, 3);
    viewIdMap.put(R.id.no_data_message, 4);
  }

  public BlockedUsersBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
  }

  private BlockedUsersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[4], (RecyclerView) bindings[3]);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.container = (LinearLayoutCompat) bindings[1];
    this.container.setTag(null);
    // Slot 2 may be null, and then includedLayout stays null instead of binding a toolbar.
    this.includedLayout = bindings[2] != null ? ToolbarBinding.bind((View) bindings[2]) : null;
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
