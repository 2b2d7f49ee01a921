/*
 * Holds the views of a message action panel: an emoji text field, two linear layouts, a reactions
 * list and eight text rows. The class is abstract; a subclass finds the views and passes them to
 * the protected constructor, which stores each one once in a final field that callers read
 * directly.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vanniktech.emoji.EmojiEditText;

public abstract class ReactionInputBinding extends ViewDataBinding {
  public final EmojiEditText editText;

  public final LinearLayoutCompat replyLayout;

  public final LinearLayoutCompat copyLayout;

  public final RecyclerView reactionsList;

  public final AppCompatTextView txtReplyInThread;

  public final AppCompatTextView txtDisabledLabel;

  public final AppCompatTextView txtCopyText;

  public final AppCompatTextView txtSeeReactions;

  public final AppCompatTextView txtReportUser;

  public final AppCompatTextView txtReportMessage;

  public final AppCompatTextView txtBlockUser;

  public final AppCompatTextView txtCopyLink;

  /**
   * Eight of the twelve parameters are AppCompatTextView and are matched by position only, so a
   * subclass that passes them in a different order still compiles but ties each name to a
   * different view.
   */
  protected ReactionInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmojiEditText editText, LinearLayoutCompat replyLayout, LinearLayoutCompat copyLayout,
      RecyclerView reactionsList, AppCompatTextView txtReplyInThread,
      AppCompatTextView txtDisabledLabel, AppCompatTextView txtCopyText,
      AppCompatTextView txtSeeReactions, AppCompatTextView txtReportUser,
      AppCompatTextView txtReportMessage, AppCompatTextView txtBlockUser,
      AppCompatTextView txtCopyLink) {
    // Passes the observable field count to ViewDataBinding before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.replyLayout = replyLayout;
    this.copyLayout = copyLayout;
    this.reactionsList = reactionsList;
    this.txtReplyInThread = txtReplyInThread;
    this.txtDisabledLabel = txtDisabledLabel;
    this.txtCopyText = txtCopyText;
    this.txtSeeReactions = txtSeeReactions;
    this.txtReportUser = txtReportUser;
    this.txtReportMessage = txtReportMessage;
    this.txtBlockUser = txtBlockUser;
    this.txtCopyLink = txtCopyLink;
  }
}
