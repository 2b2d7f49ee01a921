/*
 * Gives typed references to the views of the vertical live-session card. Under its
 * MaterialCardView root are a cover image, heading, price and discount texts, chips, date and time
 * rows, a divider and two action buttons. inflate builds the layout without attaching, adds it to
 * parent when asked, and calls bind. bind looks up sixteen children by id in a fixed order and
 * reuses the root as cardRoot. It throws on the first lookup that comes back null, naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.galridex.kautilya.reader.R;

/**
 * Views of torvobex_live_session_item_vertical. These are the views of
 * TorvobexLiveSessionItemBinding plus a divider, bottom and date/time rows, and join-discussion and
 * view-recording buttons. All are non-null after bind.
 */
public final class TorvobexLiveSessionItemVerticalBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final AppCompatTextView discountText;

  @NonNull
  public final AppCompatTextView discountPercentText;

  /**
   * Typed as a plain View, so any view class carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final AppCompatTextView headingText;

  @NonNull
  public final FrameLayout imageRoot;

  @NonNull
  public final MaterialButton joinDiscussionButton;

  @NonNull
  public final LinearLayoutCompat bottomLayout;

  @NonNull
  public final LinearLayoutCompat dateTimeLayout;

  @NonNull
  public final LinearLayoutCompat priceLayout;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final Chip registeredChip;

  /**
   * Same object as rootView, filled from the root cast in bind rather than from an id.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView timeText;

  @NonNull
  public final MaterialButton viewRecordingButton;

  private TorvobexLiveSessionItemVerticalBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView coverImage, @NonNull AppCompatTextView discountText,
      @NonNull AppCompatTextView discountPercentText, @NonNull View divider,
      @NonNull Chip genericChip, @NonNull AppCompatTextView headingText,
      @NonNull FrameLayout imageRoot, @NonNull MaterialButton joinDiscussionButton,
      @NonNull LinearLayoutCompat bottomLayout, @NonNull LinearLayoutCompat dateTimeLayout,
      @NonNull LinearLayoutCompat priceLayout, @NonNull AppCompatTextView priceText,
      @NonNull Chip registeredChip, @NonNull MaterialCardView cardRoot,
      @NonNull AppCompatTextView dateText, @NonNull AppCompatTextView timeText,
      @NonNull MaterialButton viewRecordingButton) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.discountText = discountText;
    this.discountPercentText = discountPercentText;
    this.divider = divider;
    this.genericChip = genericChip;
    this.headingText = headingText;
    this.imageRoot = imageRoot;
    this.joinDiscussionButton = joinDiscussionButton;
    this.bottomLayout = bottomLayout;
    this.dateTimeLayout = dateTimeLayout;
    this.priceLayout = priceLayout;
    this.priceText = priceText;
    this.registeredChip = registeredChip;
    this.cardRoot = cardRoot;
    this.dateText = dateText;
    this.timeText = timeText;
    this.viewRecordingButton = viewRecordingButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TorvobexLiveSessionItemVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the MaterialCardView root itself, which bind casts.
    View root = inflater.inflate(R.layout.torvobex_live_session_item_vertical, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true requires a non-null parent, even though the parameter
      // allows null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TorvobexLiveSessionItemVerticalBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Lookups run in order and stop at the first null. For example, if join_discussion and
    // txt_time were both absent, the break would happen with id set to R.id.join_discussion, and
    // only that name would be reported.
    missingId: {
      id = R.id.cover;
      AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.discount;
      AppCompatTextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      AppCompatTextView discountPercentText = ViewBindings.findChildViewById(rootView, id);
      if (discountPercentText == null) {
        break missingId;
      }

      id = R.id.divider;
      // Looked up as a generic View, so no particular widget type is required for the divider.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.image_root;
      FrameLayout imageRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageRoot == null) {
        break missingId;
      }

      id = R.id.join_discussion;
      MaterialButton joinDiscussionButton = ViewBindings.findChildViewById(rootView, id);
      if (joinDiscussionButton == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayoutCompat bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.ll_date_time;
      LinearLayoutCompat dateTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeLayout == null) {
        break missingId;
      }

      id = R.id.ll_price;
      LinearLayoutCompat priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.registered_chip;
      Chip registeredChip = ViewBindings.findChildViewById(rootView, id);
      if (registeredChip == null) {
        break missingId;
      }

      // Not a lookup, so id keeps its previous value; a root that is not a MaterialCardView fails
      // here with ClassCastException.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      id = R.id.txt_date;
      AppCompatTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.txt_time;
      AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // This is the last lookup; only once it succeeds does the method reach the constructor call.
      id = R.id.view_recording_button;
      MaterialButton viewRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (viewRecordingButton == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as cardRoot.
      return new TorvobexLiveSessionItemVerticalBinding((MaterialCardView) rootView, coverImage,
          discountText, discountPercentText, divider, genericChip, headingText, imageRoot,
          joinDiscussionButton, bottomLayout, dateTimeLayout, priceLayout, priceText,
          registeredChip, cardRoot, dateText, timeText, viewRecordingButton);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
