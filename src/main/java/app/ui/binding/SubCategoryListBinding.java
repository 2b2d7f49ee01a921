/*
 * Typed holder for item_sub_category_list_layout: a LinearLayoutCompat root with a chip_layout
 * LinearLayout and a title text view. inflate builds the tree and passes it to bind, which returns
 * the holder only when both children are found. Otherwise bind throws, naming the first missing
 * ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SubCategoryListBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final LinearLayout chipLayout;

  public final AppCompatTextView txtTitle;

  private SubCategoryListBinding(LinearLayoutCompat rootView, LinearLayout chipLayout,
      AppCompatTextView txtTitle) {
    this.rootView = rootView;
    this.chipLayout = chipLayout;
    this.txtTitle = txtTitle;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflating with false lets parent provide layout params without attaching the view. The view is
   * added by hand afterwards, so bind always gets the layout root. A null parent with
   * attachToParent true throws at addView.
   */
  public static SubCategoryListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_sub_category_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if chip_layout is present and txt_title is absent, id holds R.id.txt_title and
   * the message names it. The root is cast only after both lookups succeed.
   */
  public static SubCategoryListBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.chip_layout;
      LinearLayout chipLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.chip_layout);
      if (chipLayout == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txt_title);
      if (txtTitle == null) {
        break missingId;
      }

      return new SubCategoryListBinding((LinearLayoutCompat) rootView, chipLayout, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
