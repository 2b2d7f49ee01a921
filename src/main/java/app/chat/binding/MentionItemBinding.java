/*
 * Holds the avatar card, container card, avatar image and three text views of a mention list row,
 * item_mentions, as final fields, and inflates that row through the data binding runtime. The
 * short inflate passes the default DataBindingComponent to the deprecated four-argument form,
 * which calls ViewDataBinding.inflateInternal and casts the result.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

import com.google.android.material.card.MaterialCardView;

public abstract class MentionItemBinding extends ViewDataBinding {
  public final MaterialCardView cardAvatar;

  public final MaterialCardView cardContainer;

  public final AppCompatImageView imageAvatar;

  public final AppCompatTextView txtName;

  public final AppCompatTextView txtUsername;

  public final AppCompatTextView txtSubtitle;

  protected MentionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardAvatar, MaterialCardView cardContainer, AppCompatImageView imageAvatar,
      AppCompatTextView txtName, AppCompatTextView txtUsername, AppCompatTextView txtSubtitle) {
    // Fields are assigned by position; txtName, txtUsername and txtSubtitle share a type, so
    // swapping them in a subclass still compiles but wires the wrong text view.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardAvatar = cardAvatar;
    this.cardContainer = cardContainer;
    this.imageAvatar = imageAvatar;
    this.txtName = txtName;
    this.txtUsername = txtUsername;
    this.txtSubtitle = txtSubtitle;
  }

  public static MentionItemBinding inflate( LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MentionItemBinding inflate( LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    // attachToRoot decides whether the new row is added to root; with false, root only supplies
    // layout parameters, as with LayoutInflater.
    return (MentionItemBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.item_mentions, root, attachToRoot, bindingComponent);
  }
}
