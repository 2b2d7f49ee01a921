/*
 * Exposes the drawer's menu button and its ExpandableRecyclerView of channel groups as public
 * final fields. Both are set once in the constructor, after ViewDataBinding receives the
 * component, root and local field count.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;

import pokercc.android.expandablerecyclerview.ExpandableRecyclerView;

/**
 * Base for the community drawer: its menu button and the list of channel groups.
 */
public abstract class DrawerBinding extends ViewDataBinding {
  public final AppCompatImageButton menuButton;

  public final ExpandableRecyclerView channelList;

  protected DrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton menuButton,
      ExpandableRecyclerView channelList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menuButton = menuButton;
    this.channelList = channelList;
  }
}
