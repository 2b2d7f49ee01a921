/*
 * Typed holder for item_torvobex_store_offers: a dots indicator, a ViewPager, an offer container
 * and two included layouts. bind finds each child by ID in order. For each include, it finds the
 * include's root view and hands it to NoContentBinding.bind or HelloTextBinding.bind, so those
 * children are checked during this same bind. The holder is built only after all five IDs and both
 * nested binds succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of item_torvobex_store_offers. Two entries are included layouts held as their own bindings:
 * layoutNoContent and titleLayout.
 */
public final class StoreOffersBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final DotsIndicator dotsIndicator;

  public final NoContentBinding layoutNoContent;

  public final LinearLayout offerContainer;

  public final ViewPager storeOffersPager;

  public final HelloTextBinding titleLayout;

  private StoreOffersBinding(LinearLayout rootView, DotsIndicator dotsIndicator,
      NoContentBinding layoutNoContent, LinearLayout offerContainer,
      ViewPager storeOffersPager, HelloTextBinding titleLayout) {
    this.rootView = rootView;
    this.dotsIndicator = dotsIndicator;
    this.layoutNoContent = layoutNoContent;
    this.offerContainer = offerContainer;
    this.storeOffersPager = storeOffersPager;
    this.titleLayout = titleLayout;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static StoreOffersBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_torvobex_store_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order is dots_indicator, layout_no_content, offer_container, store_offers_pager, title_layout.
   * For example, if store_offers_pager is absent, id holds that ID, the message names it, and
   * title_layout is never searched.
   */
  public static StoreOffersBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.dots_indicator;
      DotsIndicator dotsIndicator = (DotsIndicator) ViewBindings.findChildViewById(rootView, R.id.dots_indicator);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.layout_no_content;
      // The include's root is kept as a plain View. NoContentBinding.bind checks it and casts it
      // to LinearLayout.
      View layoutNoContent = ViewBindings.findChildViewById(rootView, R.id.layout_no_content);
      if (layoutNoContent == null) {
        break missingId;
      }
      // A failure inside the nested bind throws its own exception naming the inner ID, such as
      // sub_heading, not layout_no_content. It is also thrown before offer_container and later IDs
      // are searched.
      NoContentBinding binding_layoutNoContent = NoContentBinding.bind(layoutNoContent);

      id = R.id.offer_container;
      LinearLayout offerContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.offer_container);
      if (offerContainer == null) {
        break missingId;
      }

      id = R.id.store_offers_pager;
      ViewPager storeOffersPager = (ViewPager) ViewBindings.findChildViewById(rootView, R.id.store_offers_pager);
      if (storeOffersPager == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, R.id.title_layout);
      if (titleLayout == null) {
        break missingId;
      }
      // HelloTextBinding.bind casts the title_layout view to LinearLayoutCompat and needs
      // txt_hello inside it; otherwise it throws its own exception.
      HelloTextBinding binding_titleLayout = HelloTextBinding.bind(titleLayout);

      return new StoreOffersBinding((LinearLayout) rootView, dotsIndicator,
          binding_layoutNoContent, offerContainer, storeOffersPager, binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
