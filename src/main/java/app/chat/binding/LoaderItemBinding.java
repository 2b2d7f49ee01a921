/*
 * Gives the loading row layout, item_loader, a typed binding with no views of its own and inflates
 * it through the data binding runtime. The three-argument inflate delegates to the four-argument
 * one with the default DataBindingComponent.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

public abstract class LoaderItemBinding extends ViewDataBinding {
  protected LoaderItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static LoaderItemBinding inflate( LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoaderItemBinding inflate( LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    // The cast holds only if the runtime builds a LoaderItemBinding for item_loader.
    return (LoaderItemBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.item_loader, root, attachToRoot, bindingComponent);
  }
}
