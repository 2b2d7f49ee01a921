/*
 * Data binding base for the recent reactions row, which holds a reaction text and a more button.
 * The inflate methods build it from LayoutIds.item_recent_reactions and return the generated
 * binding as this type.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

/**
 * Base for a recent reaction: the reaction text and the button that opens more reactions.
 */
public abstract class ReactionBinding extends ViewDataBinding {
  public final AppCompatImageButton moreButton;

  public final AppCompatTextView reactionText;

  protected ReactionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton moreButton,
      AppCompatTextView reactionText) {
    // The root, component and field count go to ViewDataBinding first, and then both final view
    // references are set once.
    super(_bindingComponent, _root, _localFieldCount);
    this.moreButton = moreButton;
    this.reactionText = reactionText;
  }

  public static ReactionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // This overload passes DataBindingUtil's default component to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReactionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object bindingComponent) {
    // The cast relies on item_recent_reactions producing a ReactionBinding subclass.
    return (ReactionBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_recent_reactions, root, attachToRoot, bindingComponent);
  }
}
