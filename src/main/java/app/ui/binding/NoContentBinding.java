/*
 * Typed holder for a layout with a heading, an image view and a subheading under a LinearLayout
 * root. Only bind is offered; StoreOffersBinding calls it on the view it finds under
 * layout_no_content.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoContentBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AppCompatTextView heading;

  public final AppCompatImageView noInternetIcon;

  public final AppCompatTextView subHeading;

  private NoContentBinding(LinearLayout rootView, AppCompatTextView heading,
      AppCompatImageView noInternetIcon, AppCompatTextView subHeading) {
    this.rootView = rootView;
    this.heading = heading;
    this.noInternetIcon = noInternetIcon;
    this.subHeading = subHeading;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in the order heading, no_internet_layout, sub_heading. For example, if heading is
   * present and no_internet_layout is absent, the message names no_internet_layout and sub_heading
   * is never searched.
   */
  public static NoContentBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.heading;
      AppCompatTextView heading = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.heading);
      if (heading == null) {
        break missingId;
      }

      id = R.id.no_internet_layout;
      // noInternetIcon is found under the ID no_internet_layout and cast to AppCompatImageView. A
      // view of another type under that ID throws ClassCastException, not the missing-view error.
      AppCompatImageView noInternetIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.no_internet_layout);
      if (noInternetIcon == null) {
        break missingId;
      }

      id = R.id.sub_heading;
      AppCompatTextView subHeading = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.sub_heading);
      if (subHeading == null) {
        break missingId;
      }

      return new NoContentBinding((LinearLayout) rootView, heading, noInternetIcon, subHeading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
