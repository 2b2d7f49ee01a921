/*
 * Typed holder for a header layout: an icon, a title text and a view-more image under a
 * LinearLayoutCompat root. Only bind is offered, so the caller must pass an already inflated view,
 * such as the root of an included layout.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewMoreHeaderBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final AppCompatImageView titleIcon;

  public final AppCompatTextView txtTitle;

  public final AppCompatImageView viewMore;

  private ViewMoreHeaderBinding(LinearLayoutCompat rootView,
      AppCompatImageView titleIcon, AppCompatTextView txtTitle,
      AppCompatImageView viewMore) {
    this.rootView = rootView;
    this.titleIcon = titleIcon;
    this.txtTitle = txtTitle;
    this.viewMore = viewMore;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Lookups run in the order title_icon, txt_title, view_more. For example, if txt_title is
   * absent, the message names txt_title and view_more is never searched. The root cast runs only
   * after all three are found.
   */
  public static ViewMoreHeaderBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.title_icon;
      // title_icon and view_more are both cast to AppCompatImageView. A view of another type under
      // either ID throws ClassCastException instead of the missing-view error.
      AppCompatImageView titleIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.title_icon);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txt_title);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view_more;
      AppCompatImageView viewMore = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.view_more);
      if (viewMore == null) {
        break missingId;
      }

      return new ViewMoreHeaderBinding((LinearLayoutCompat) rootView, titleIcon, txtTitle, viewMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
