/*
 * Data binding base for one message suggestion row with a single text view. It is inflated from
 * LayoutIds.item_message_suggestions through ViewDataBinding.inflateInternal.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

/**
 * Base for one message suggestion.
 */
public abstract class SessionItemBinding extends ViewDataBinding {
  public final AppCompatTextView sessionText;

  protected SessionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView sessionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sessionText = sessionText;
  }

  public static SessionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SessionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object bindingComponent) {
    // The cast relies on item_message_suggestions being bound to a SessionItemBinding subclass.
    return (SessionItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_message_suggestions, root, attachToRoot, bindingComponent);
  }
}
