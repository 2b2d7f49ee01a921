/*
 * Typed holder for item_torvobex_membership: a Lottie animation view, heading, price and
 * subheading text views, and the root LinearLayout. inflate builds the tree and passes it to bind.
 * bind finds the four children by ID in order and returns a holder only when all are present.
 * Otherwise it throws with the ID of the first child that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of item_torvobex_membership. container is not a child view. It is the root itself, so
 * container and getRoot() return the same LinearLayout.
 */
public final class MembershipItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LottieAnimationView animationView;

  public final AppCompatTextView heading;

  public final AppCompatTextView price;

  public final LinearLayout container;

  public final AppCompatTextView subheading;

  private MembershipItemBinding(LinearLayout rootView,
      LottieAnimationView animationView, AppCompatTextView heading,
      AppCompatTextView price, LinearLayout container,
      AppCompatTextView subheading) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.heading = heading;
    this.price = price;
    this.container = container;
    this.subheading = subheading;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach, so it returns the item root; with attachToParent true, the
   * root is added by hand. A null parent in that case throws at addView.
   */
  public static MembershipItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_torvobex_membership, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order animationView, heading, price, subheading. For example, if price is
   * missing, the message names price and subheading is never searched.
   */
  public static MembershipItemBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, R.id.animationView);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.heading);
      if (heading == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.price);
      if (price == null) {
        break missingId;
      }

      // This cast runs before the subheading lookup. A root that is not a LinearLayout therefore
      // throws ClassCastException here, even if subheading would also have been missing.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.subheading;
      AppCompatTextView subheading = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.subheading);
      if (subheading == null) {
        break missingId;
      }

      return new MembershipItemBinding((LinearLayout) rootView, animationView, heading, price,
          container, subheading);
    }
    // Reached only after a break, and id holds the ID of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
