/*
 * Gives typed references to the views of one live-session card: cover image, heading, date and
 * time texts, price and discount texts, and two chips. inflate builds the layout detached, adds it
 * to parent when asked, and calls bind. bind finds eleven children by id in a fixed order and
 * throws with the name of the first one that is missing.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.galridex.kautilya.reader.R;

/**
 * Views of torvobex_live_session_item. Every field is non-null once bind returns, because any
 * missing id makes bind throw first.
 */
public final class TorvobexLiveSessionItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final AppCompatTextView discountText;

  @NonNull
  public final AppCompatTextView discountPercentText;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final AppCompatTextView headingText;

  @NonNull
  public final FrameLayout imageRoot;

  @NonNull
  public final LinearLayoutCompat priceLayout;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final Chip registeredChip;

  /**
   * Refers to the same MaterialCardView as rootView; it is not looked up by id.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView timeText;

  private TorvobexLiveSessionItemBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView coverImage, @NonNull AppCompatTextView discountText,
      @NonNull AppCompatTextView discountPercentText, @NonNull Chip genericChip,
      @NonNull AppCompatTextView headingText, @NonNull FrameLayout imageRoot,
      @NonNull LinearLayoutCompat priceLayout, @NonNull AppCompatTextView priceText,
      @NonNull Chip registeredChip, @NonNull MaterialCardView cardRoot,
      @NonNull AppCompatTextView dateText, @NonNull AppCompatTextView timeText) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.discountText = discountText;
    this.discountPercentText = discountPercentText;
    this.genericChip = genericChip;
    this.headingText = headingText;
    this.imageRoot = imageRoot;
    this.priceLayout = priceLayout;
    this.priceText = priceText;
    this.registeredChip = registeredChip;
    this.cardRoot = cardRoot;
    this.dateText = dateText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TorvobexLiveSessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes inflate return the card itself, which bind expects as its root.
    View root = inflater.inflate(R.layout.torvobex_live_session_item, parent, false);
    if (attachToParent) {
      // parent may be null by its annotation, but attaching dereferences it, so attachToParent
      // true needs a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TorvobexLiveSessionItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // If, for instance, price were missing, id would be R.id.price at the break and the message
    // would carry that resource's name; the lookups after it would never run.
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

      // Taken from the root by a cast rather than a lookup, so id is not updated here. A root that
      // is not a card fails with a ClassCastException, not the missing-view message.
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

      // The root is passed twice, once as rootView and again as cardRoot.
      return new TorvobexLiveSessionItemBinding((MaterialCardView) rootView, coverImage,
          discountText, discountPercentText, genericChip, headingText, imageRoot, priceLayout,
          priceText, registeredChip, cardRoot, dateText, timeText);
    }
    // Reached only through a break, so id always names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
