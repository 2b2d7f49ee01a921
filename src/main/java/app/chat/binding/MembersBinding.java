/*
 * Holds the two views of a members list, an empty-state container and the RecyclerView, both
 * stored once by the constructor for a subclass that locates them.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MembersBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayoutCompat llEmptyState;

  @NonNull
  public final RecyclerView rvMembers;

  protected MembersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayoutCompat llEmptyState, RecyclerView rvMembers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llEmptyState = llEmptyState;
    this.rvMembers = rvMembers;
  }
}
