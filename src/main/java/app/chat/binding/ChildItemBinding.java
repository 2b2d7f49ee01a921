/*
 * Exposes the container layout and the two text views of a drawer channel row. Static inflate
 * methods build the binding from the item_multi_channel layout through the data binding library.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

/**
 * Base for a channel row in the drawer: its name and unread count.
 */
public abstract class ChildItemBinding extends ViewDataBinding {
  public final RelativeLayout container;

  public final AppCompatTextView channelText;

  public final AppCompatTextView countText;

  protected ChildItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout container,
      AppCompatTextView channelText,
      AppCompatTextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.channelText = channelText;
    this.countText = countText;
  }

  public static ChildItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Uses the library's default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChildItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object bindingComponent) {
    // The cast holds only if the binding created for item_multi_channel is a ChildItemBinding
    // subclass; otherwise it throws ClassCastException.
    return (ChildItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_multi_channel, root, attachToRoot, bindingComponent);
  }
}
