/*
 * Binds the live session landing screen, whose root is a SwipeRefreshLayout, to typed fields.
 * inflate builds the view tree from the layout resource and hands it to bind. bind looks up each
 * required child by id in a fixed order, binds the nested shimmer block through
 * ShimmerCardsBinding, and builds the instance only when every lookup succeeds. A missing view
 * stops the lookups at once and raises a NullPointerException naming that id. The root is exposed
 * twice, through getRoot and through the refreshLayout field, and both are the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.ContentWrappingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public final class LiveSessionsLandingBinding implements ViewBinding {
  /**
   * The same object as refreshLayout; getRoot returns it.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final AppCompatTextView aboutSessionLabel;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final LinearLayoutCompat bottomSection;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final LinearLayoutCompat dateTimeSection;

  @NonNull
  public final AppCompatTextView discount;

  @NonNull
  public final AppCompatTextView discountPercent;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final AppCompatTextView hostLabel;

  @NonNull
  public final DotsIndicator hostsDotsIndicator;

  @NonNull
  public final ContentWrappingViewPager hostsSlider;

  @NonNull
  public final AppCompatTextView hurryUpLabel;

  @NonNull
  public final AppCompatTextView outcomeLabel;

  @NonNull
  public final RecyclerView outcomeList;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final LinearLayoutCompat priceSection;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final Chip registeredChip;

  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * A nested binding rather than a view; its getRoot is the view found under
   * shimmer_layout_vertical.
   */
  @NonNull
  public final ShimmerCardsBinding shimmerLayout;

  /**
   * Not looked up: bind casts the root view into it, so it is always the same instance as
   * rootView.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final DotsIndicator testimonialDotsIndicator;

  @NonNull
  public final AppCompatTextView testimonialLabel;

  @NonNull
  public final ContentWrappingViewPager testimonialSlider;

  @NonNull
  public final MaterialCardView thumbnailRoot;

  /**
   * Kept as a plain View, so any view type carrying tooltip_view is accepted without a narrowing
   * cast.
   */
  @NonNull
  public final View tooltipView;

  @NonNull
  public final AppCompatTextView txtDate;

  /**
   * Despite the txt prefix this is a WebView, not a text view, so code that fills it must use
   * WebView methods.
   */
  @NonNull
  public final WebView txtDescription;

  @NonNull
  public final AppCompatTextView txtTime;

  @NonNull
  public final AppCompatTextView txtTitle;

  /**
   * Private, so instances come only from bind. Many parameters share a type, so a swapped argument
   * in the call at the end of bind would still compile and bind the wrong view.
   */
  private LiveSessionsLandingBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull AppCompatTextView aboutSessionLabel, @NonNull AppCompatImageView backButton,
      @NonNull LinearLayoutCompat bottomSection, @NonNull AppCompatImageView cover,
      @NonNull LinearLayoutCompat dateTimeSection, @NonNull AppCompatTextView discount,
      @NonNull AppCompatTextView discountPercent, @NonNull Chip genericChip,
      @NonNull AppCompatTextView hostLabel, @NonNull DotsIndicator hostsDotsIndicator,
      @NonNull ContentWrappingViewPager hostsSlider, @NonNull AppCompatTextView hurryUpLabel,
      @NonNull AppCompatTextView outcomeLabel, @NonNull RecyclerView outcomeList,
      @NonNull AppCompatTextView price, @NonNull LinearLayoutCompat priceSection,
      @NonNull MaterialButton registerButton, @NonNull Chip registeredChip,
      @NonNull RelativeLayout rootLayout, @NonNull ShimmerCardsBinding shimmerLayout,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull DotsIndicator testimonialDotsIndicator,
      @NonNull AppCompatTextView testimonialLabel, @NonNull ContentWrappingViewPager testimonialSlider,
      @NonNull MaterialCardView thumbnailRoot, @NonNull View tooltipView,
      @NonNull AppCompatTextView txtDate, @NonNull WebView txtDescription,
      @NonNull AppCompatTextView txtTime, @NonNull AppCompatTextView txtTitle) {
    this.rootView = rootView;
    this.aboutSessionLabel = aboutSessionLabel;
    this.backButton = backButton;
    this.bottomSection = bottomSection;
    this.cover = cover;
    this.dateTimeSection = dateTimeSection;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.genericChip = genericChip;
    this.hostLabel = hostLabel;
    this.hostsDotsIndicator = hostsDotsIndicator;
    this.hostsSlider = hostsSlider;
    this.hurryUpLabel = hurryUpLabel;
    this.outcomeLabel = outcomeLabel;
    this.outcomeList = outcomeList;
    this.price = price;
    this.priceSection = priceSection;
    this.registerButton = registerButton;
    this.registeredChip = registeredChip;
    this.rootLayout = rootLayout;
    this.shimmerLayout = shimmerLayout;
    this.refreshLayout = refreshLayout;
    this.testimonialDotsIndicator = testimonialDotsIndicator;
    this.testimonialLabel = testimonialLabel;
    this.testimonialSlider = testimonialSlider;
    this.thumbnailRoot = thumbnailRoot;
    this.tooltipView = tooltipView;
    this.txtDate = txtDate;
    this.txtDescription = txtDescription;
    this.txtTime = txtTime;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the SwipeRefreshLayout, narrowing ViewBinding's View return type so callers get it
   * without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the root's layout_* attributes get no parent to build
   * layout params from.
   */
  @NonNull
  public static LiveSessionsLandingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static LiveSessionsLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching. The parent only supplies layout params here, so the
    // returned view is the inflated layout itself rather than the parent. Attachment happens below
    // through addView.
    View root = inflater.inflate(R.layout.activity_live_sessions_landing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing id fails after the view is already in the
    // parent.
    return bind(root);
  }

  /**
   * Works on any already inflated tree, but rootView must be a SwipeRefreshLayout or the root
   * casts below throw ClassCastException. Lookups run in the order of the checks, so when several
   * views are missing the message names the first one checked; for example, discount is reported
   * before price.
   */
  @NonNull
  public static LiveSessionsLandingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step assigns id before its lookup, so on a break id holds the id that was not found.
      id = R.id.about_session_label;
      AppCompatTextView aboutSessionLabel = ViewBindings.findChildViewById(rootView, id);
      if (aboutSessionLabel == null) {
        break missingId;
      }

      id = R.id.back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_section;
      LinearLayoutCompat bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = R.id.cover;
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.date_time_section;
      LinearLayoutCompat dateTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeSection == null) {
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

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.host_label;
      AppCompatTextView hostLabel = ViewBindings.findChildViewById(rootView, id);
      if (hostLabel == null) {
        break missingId;
      }

      id = R.id.hosts_dots_indicator;
      DotsIndicator hostsDotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (hostsDotsIndicator == null) {
        break missingId;
      }

      id = R.id.hosts_slider;
      ContentWrappingViewPager hostsSlider = ViewBindings.findChildViewById(rootView, id);
      if (hostsSlider == null) {
        break missingId;
      }

      id = R.id.hurry_up_label;
      AppCompatTextView hurryUpLabel = ViewBindings.findChildViewById(rootView, id);
      if (hurryUpLabel == null) {
        break missingId;
      }

      id = R.id.outcome_label;
      AppCompatTextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (outcomeLabel == null) {
        break missingId;
      }

      id = R.id.outcome_list;
      RecyclerView outcomeList = ViewBindings.findChildViewById(rootView, id);
      if (outcomeList == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_section;
      LinearLayoutCompat priceSection = ViewBindings.findChildViewById(rootView, id);
      if (priceSection == null) {
        break missingId;
      }

      id = R.id.register_btn;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.registered_chip;
      Chip registeredChip = ViewBindings.findChildViewById(rootView, id);
      if (registeredChip == null) {
        break missingId;
      }

      id = R.id.root_layout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // The shimmer block is found as a plain View and then handed to ShimmerCardsBinding.bind,
      // which runs its own lookups for the four cards. A card missing there throws from inside
      // that call, naming the card's id.
      id = R.id.shimmer_layout_vertical;
      View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      ShimmerCardsBinding binding_shimmerLayout = ShimmerCardsBinding.bind(shimmerLayout);

      // The pull-to-refresh container is the root itself, so it is cast rather than looked up.
      // This is the first cast of the root, so a root of the wrong type is reported only after all
      // the lookups above have passed.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.testimonial_dots_indicator;
      DotsIndicator testimonialDotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (testimonialDotsIndicator == null) {
        break missingId;
      }

      id = R.id.testimonial_label;
      AppCompatTextView testimonialLabel = ViewBindings.findChildViewById(rootView, id);
      if (testimonialLabel == null) {
        break missingId;
      }

      id = R.id.testimonial_slider;
      ContentWrappingViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
      if (testimonialSlider == null) {
        break missingId;
      }

      // The ids cover and thumbnail_root are also looked up inside the shimmer cards by
      // CoverCardBinding. Which view this lookup returns depends on the order of children in the
      // layout.
      id = R.id.thumbnail_root;
      MaterialCardView thumbnailRoot = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailRoot == null) {
        break missingId;
      }

      id = R.id.tooltip_view;
      View tooltipView = ViewBindings.findChildViewById(rootView, id);
      if (tooltipView == null) {
        break missingId;
      }

      id = R.id.txt_date;
      AppCompatTextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      // The declared type makes the assignment cast, so a view under txt_description that is not a
      // WebView throws ClassCastException here.
      id = R.id.txt_description;
      WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_time;
      AppCompatTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Argument order follows the constructor's parameters: binding_shimmerLayout goes in as the
      // nested binding, and refreshLayout repeats the root.
      return new LiveSessionsLandingBinding((SwipeRefreshLayout) rootView, aboutSessionLabel,
          backButton, bottomSection, cover, dateTimeSection, discount, discountPercent, genericChip,
          hostLabel, hostsDotsIndicator, hostsSlider, hurryUpLabel, outcomeLabel, outcomeList, price,
          priceSection, registerButton, registeredChip, rootLayout, binding_shimmerLayout,
          refreshLayout, testimonialDotsIndicator, testimonialLabel, testimonialSlider,
          thumbnailRoot, tooltipView, txtDate, txtDescription, txtTime, txtTitle);
    }
    // Reached only by a break; getResourceName turns the failing id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view surfaces as a NullPointerException, and nothing in this class
    // catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
