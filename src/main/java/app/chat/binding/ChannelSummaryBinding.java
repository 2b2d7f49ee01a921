/*
 * Holds four text views of a channel row as public final fields, so subclasses and callers reach
 * them without lookups. The constructor passes the binding component, root and local field count
 * to ViewDataBinding, then stores each view.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a channel row: emoji, title, description and unread count.
 */
public abstract class ChannelSummaryBinding extends ViewDataBinding {
  public final AppCompatTextView txtChannelDescription;

  public final AppCompatTextView txtChannelTitle;

  public final AppCompatTextView txtEmoji;

  public final AppCompatTextView txtUnreadCount;

  /**
   * Subclasses pass in views already found in the root; none of them is checked for null here.
   */
  protected ChannelSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView txtChannelDescription,
      AppCompatTextView txtChannelTitle,
      AppCompatTextView txtEmoji,
      AppCompatTextView txtUnreadCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtChannelDescription = txtChannelDescription;
    this.txtChannelTitle = txtChannelTitle;
    this.txtEmoji = txtEmoji;
    this.txtUnreadCount = txtUnreadCount;
  }
}
