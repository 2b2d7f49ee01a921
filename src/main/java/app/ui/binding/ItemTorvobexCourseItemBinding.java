/*
 * View binding for a course card row. inflate builds item_torvobex_course_item and passes the root
 * to bind, which checks nineteen child ids one after another and only then builds the binding, so
 * the constructor never receives a null view. The first id that finds nothing stops the search and
 * becomes part of a NullPointerException message. The root is kept twice, as the private root
 * returned by getRoot and as the public container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

/**
 * View binding for item_torvobex_course_item. All twenty child fields are required, and bind throws
 * unless each of the nineteen looked-up views is found under the root.
 */
public final class ItemTorvobexCourseItemBinding implements ViewBinding {

  /**
   * Returned by getRoot; bind gives it the same object it gives container.
   */
  @NonNull
  private final LinearLayout rootLayout;
  // Parent View

  @NonNull
  public final ProgressBar chapterProgress;

  @NonNull
  public final AppCompatTextView courseCount;

  @NonNull
  public final AppCompatTextView courseRating;

  @NonNull
  public final AppCompatTextView courseUserCount;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final AppCompatTextView discount;

  @NonNull
  public final AppCompatTextView discountPercent;

  @NonNull
  public final AppCompatTextView excludingTaxes;

  @NonNull
  public final LinearLayoutCompat freeLayout;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final RelativeLayout imageRoot;

  @NonNull
  public final LinearLayoutCompat llBottomContainer;

  @NonNull
  public final LinearLayoutCompat llPricingContainer;

  @NonNull
  public final LinearLayoutCompat membershipLayout;

  @NonNull
  public final AppCompatTextView plans;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final MaterialCardView rootCard;

  /**
   * Not looked up by id: bind casts the root into this field, so it equals getRoot.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView subHeading;

  @NonNull
  public final LinearLayoutCompat textLayout;

  /**
   * Private so that instances come only from bind, after every view has been found. The argument
   * order must match the order in which bind passes its locals.
   */
  private ItemTorvobexCourseItemBinding(@NonNull LinearLayout rootLayout,
      @NonNull ProgressBar chapterProgress, @NonNull AppCompatTextView courseCount,
      @NonNull AppCompatTextView courseRating, @NonNull AppCompatTextView courseUserCount,
      @NonNull AppCompatImageView cover, @NonNull AppCompatTextView discount,
      @NonNull AppCompatTextView discountPercent, @NonNull AppCompatTextView excludingTaxes,
      @NonNull LinearLayoutCompat freeLayout, @NonNull AppCompatTextView heading,
      @NonNull RelativeLayout imageRoot, @NonNull LinearLayoutCompat llBottomContainer,
      @NonNull LinearLayoutCompat llPricingContainer,
      @NonNull LinearLayoutCompat membershipLayout, @NonNull AppCompatTextView plans,
      @NonNull AppCompatTextView price, @NonNull MaterialCardView rootCard,
      @NonNull LinearLayout container, @NonNull AppCompatTextView subHeading,
      @NonNull LinearLayoutCompat textLayout) {
    this.rootLayout = rootLayout;
    this.chapterProgress = chapterProgress;
    this.courseCount = courseCount;
    this.courseRating = courseRating;
    this.courseUserCount = courseUserCount;
    this.cover = cover;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.excludingTaxes = excludingTaxes;
    this.freeLayout = freeLayout;
    this.heading = heading;
    this.imageRoot = imageRoot;
    this.llBottomContainer = llBottomContainer;
    this.llPricingContainer = llPricingContainer;
    this.membershipLayout = membershipLayout;
    this.plans = plans;
    this.price = price;
    this.rootCard = rootCard;
    this.container = container;
    this.subHeading = subHeading;
    this.textLayout = textLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemTorvobexCourseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root gets layout params from parent but is not added
    // yet. When attachToParent is true it is added here, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_torvobex_course_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so if a view is absent the exception is thrown with the
    // row already in the parent.
    return bind(root);
  }

  /**
   * Checks only that each child exists and has the declared class; it sets no text or visibility.
   */
  @NonNull
  public static ItemTorvobexCourseItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step writes id before the lookup, so after a break id names exactly the view that was
    // not found, and nothing after it is searched.
    missingId: {
      id = R.id.chapter_progress;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when nothing matches. The typed local relies on the generic return, so a view of another
      // class would fail with ClassCastException.
      ProgressBar chapterProgress = ViewBindings.findChildViewById(rootView, id);
      if (chapterProgress == null) {
        break missingId;
      }

      id = R.id.course_count;
      AppCompatTextView courseCount = ViewBindings.findChildViewById(rootView, id);
      if (courseCount == null) {
        break missingId;
      }

      id = R.id.course_rating;
      AppCompatTextView courseRating = ViewBindings.findChildViewById(rootView, id);
      if (courseRating == null) {
        break missingId;
      }

      id = R.id.course_user_count;
      AppCompatTextView courseUserCount = ViewBindings.findChildViewById(rootView, id);
      if (courseUserCount == null) {
        break missingId;
      }

      id = R.id.cover;
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.discount;
      AppCompatTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      AppCompatTextView discountPercent = ViewBindings.findChildViewById(rootView, id);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.excluding_taxes;
      AppCompatTextView excludingTaxes = ViewBindings.findChildViewById(rootView, id);
      if (excludingTaxes == null) {
        break missingId;
      }

      id = R.id.free_layout;
      LinearLayoutCompat freeLayout = ViewBindings.findChildViewById(rootView, id);
      if (freeLayout == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.image_root;
      RelativeLayout imageRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageRoot == null) {
        break missingId;
      }

      id = R.id.ll_bottom_container;
      LinearLayoutCompat llBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBottomContainer == null) {
        break missingId;
      }

      id = R.id.ll_pricing_container;
      LinearLayoutCompat llPricingContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPricingContainer == null) {
        break missingId;
      }

      id = R.id.membership_layout;
      LinearLayoutCompat membershipLayout = ViewBindings.findChildViewById(rootView, id);
      if (membershipLayout == null) {
        break missingId;
      }

      id = R.id.plans;
      AppCompatTextView plans = ViewBindings.findChildViewById(rootView, id);
      if (plans == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.root_card;
      // root_card is looked up like the other children, so the card lies inside the root rather
      // than being the root.
      MaterialCardView rootCard = ViewBindings.findChildViewById(rootView, id);
      if (rootCard == null) {
        break missingId;
      }

      // Placed between root_card and sub_heading with no lookup. Casting the root here throws
      // ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.sub_heading;
      AppCompatTextView subHeading = ViewBindings.findChildViewById(rootView, id);
      if (subHeading == null) {
        break missingId;
      }

      id = R.id.text_layout;
      LinearLayoutCompat textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned a view, so every @NonNull field is filled.
      return new ItemTorvobexCourseItemBinding((LinearLayout) rootView, chapterProgress, courseCount,
          courseRating, courseUserCount, cover, discount, discountPercent, excludingTaxes,
          freeLayout, heading, imageRoot, llBottomContainer, llPricingContainer, membershipLayout,
          plans, price, rootCard, container, subHeading, textLayout);
    }
    // For example, if plans is absent, the block is left right after membership_layout was found,
    // and the message ends in id/plans. getResourceName gives the package, type and entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers that catch that type also catch an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
