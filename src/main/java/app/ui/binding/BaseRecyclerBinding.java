/*
 * Holds a message text view and a RecyclerView as public final fields for a data binding layout; a
 * subclass passes both to the protected constructor, which hands its first three arguments to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerBinding extends ViewDataBinding {

  public final TextView noDataMessage;

  public final RecyclerView rvBlockedUsers;

  protected BaseRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView noDataMessage, RecyclerView rvBlockedUsers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noDataMessage = noDataMessage;
    this.rvBlockedUsers = rvBlockedUsers;
  }
}
