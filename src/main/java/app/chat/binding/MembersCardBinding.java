/*
 * Holds the views of a members card (the card itself, its member list and a divider view), each
 * stored once by the constructor. In MembersCardBindingImpl the card is also the layout root, so
 * it appears here as an ordinary field.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public abstract class MembersCardBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialCardView membersCard;

  @NonNull
  public final RecyclerView rvMembers;

  protected MembersCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, MaterialCardView membersCard, RecyclerView rvMembers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.membersCard = membersCard;
    this.rvMembers = rvMembers;
  }
}
