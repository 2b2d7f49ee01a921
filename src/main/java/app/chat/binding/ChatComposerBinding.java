/*
 * Holds the views of a message composer layout as public final fields, so callers reach them
 * without view lookups. The class is abstract and inflates nothing itself: a concrete subclass
 * locates the views and passes them to the protected constructor, which stores each one exactly
 * once. ViewDataBinding supplies the rebind scheduling and root tagging around these fields.
 */
package app.chat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;
import com.vanniktech.emoji.EmojiEditText;

public abstract class ChatComposerBinding extends ViewDataBinding {
  public final MaterialCardView cardMember1;

  public final MaterialCardView cardMember2;

  public final MaterialCardView cardMembers;

  public final EmojiEditText messageInput;

  public final FlowLayout tagsLayout;

  public final FrameLayout frameCompose;

  public final LinearLayoutCompat layoutOptions;

  public final FrameLayout frameAttachment;

  public final AppCompatImageButton buttonSend;

  public final AppCompatImageView imageSend;

  public final AppCompatImageButton buttonAttach;

  public final AppCompatImageView imageEmoji;

  public final AppCompatImageView imageMic;

  public final LinearLayoutCompat layoutReply;

  public final LinearLayoutCompat layoutEditor;

  public final LinearLayoutCompat layoutFooter;

  public final RelativeLayout relativeTop;

  public final LinearLayoutCompat layoutLeft;

  public final LinearLayoutCompat layoutRight;

  public final LottieAnimationView animationLottie;

  public final ProgressBar progressBar;

  public final RelativeLayout relativeLoader;

  public final RelativeLayout relativeEmpty;

  public final RecyclerView recyclerEmoji;

  public final RecyclerView recyclerMembers;

  public final RecyclerView recyclerGallery;

  public final HorizontalScrollView scrollHorizontal;

  public final NestedScrollView scrollNested;

  /**
   * headerInclude is a nested ShimmerBinding rather than a view, so the shimmer layout's own views
   * are reached through that binding's fields.
   */
  public final ShimmerBinding headerInclude;

  public final AppCompatTextView txtTitle;

  public final AppCompatTextView txtSubtitle;

  public final AppCompatTextView txtTime;

  public final AppCompatTextView txtStatus;

  public final AppCompatTextView txtCount;

  public final AppCompatTextView txtLabel;

  public final AppCompatTextView txtHint;

  public final AppCompatTextView txtAction;

  /**
   * Parameters are bound to fields purely by position. Many share a type: eight AppCompatTextView,
   * six LinearLayoutCompat, three each of MaterialCardView, AppCompatImageView, RelativeLayout and
   * RecyclerView, and two FrameLayout. A subclass that swaps two of them still compiles and
   * silently wires the wrong view to a field name.
   */
  protected ChatComposerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardMember1, MaterialCardView cardMember2, MaterialCardView cardMembers,
      EmojiEditText messageInput, FlowLayout tagsLayout, FrameLayout frameCompose,
      LinearLayoutCompat layoutOptions, FrameLayout frameAttachment, AppCompatImageButton buttonSend,
      AppCompatImageView imageSend, AppCompatImageButton buttonAttach, AppCompatImageView imageEmoji,
      AppCompatImageView imageMic, LinearLayoutCompat layoutReply, LinearLayoutCompat layoutEditor,
      LinearLayoutCompat layoutFooter, RelativeLayout relativeTop,
      LinearLayoutCompat layoutLeft, LinearLayoutCompat layoutRight,
      LottieAnimationView animationLottie, ProgressBar progressBar,
      RelativeLayout relativeLoader, RelativeLayout relativeEmpty,
      RecyclerView recyclerEmoji, RecyclerView recyclerMembers, RecyclerView recyclerGallery,
      HorizontalScrollView scrollHorizontal, NestedScrollView scrollNested,
      ShimmerBinding headerInclude, AppCompatTextView txtTitle, AppCompatTextView txtSubtitle,
      AppCompatTextView txtTime, AppCompatTextView txtStatus, AppCompatTextView txtCount,
      AppCompatTextView txtLabel, AppCompatTextView txtHint, AppCompatTextView txtAction) {
    // _localFieldCount tells ViewDataBinding how many observable fields this binding will track,
    // and it sets up those listener slots before any view field is assigned here.
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is final, so this constructor is the only place it can be set; a view passed in
    // as null stays null for the binding's whole lifetime.
    this.cardMember1 = cardMember1;
    this.cardMember2 = cardMember2;
    this.cardMembers = cardMembers;
    this.messageInput = messageInput;
    this.tagsLayout = tagsLayout;
    this.frameCompose = frameCompose;
    this.layoutOptions = layoutOptions;
    this.frameAttachment = frameAttachment;
    this.buttonSend = buttonSend;
    this.imageSend = imageSend;
    this.buttonAttach = buttonAttach;
    this.imageEmoji = imageEmoji;
    this.imageMic = imageMic;
    this.layoutReply = layoutReply;
    this.layoutEditor = layoutEditor;
    this.layoutFooter = layoutFooter;
    this.relativeTop = relativeTop;
    this.layoutLeft = layoutLeft;
    this.layoutRight = layoutRight;
    this.animationLottie = animationLottie;
    this.progressBar = progressBar;
    this.relativeLoader = relativeLoader;
    this.relativeEmpty = relativeEmpty;
    this.recyclerEmoji = recyclerEmoji;
    this.recyclerMembers = recyclerMembers;
    this.recyclerGallery = recyclerGallery;
    this.scrollHorizontal = scrollHorizontal;
    this.scrollNested = scrollNested;
    this.headerInclude = headerInclude;
    this.txtTitle = txtTitle;
    this.txtSubtitle = txtSubtitle;
    this.txtTime = txtTime;
    this.txtStatus = txtStatus;
    this.txtCount = txtCount;
    this.txtLabel = txtLabel;
    this.txtHint = txtHint;
    this.txtAction = txtAction;
  }
}
