/*
 * Wraps activity_course_modules_detail in a holder with typed references to a back icon, a modules
 * card, a table-of-contents RecyclerView, a share icon and a modules label. Both inflate overloads
 * lead to the three-argument form, which builds the tree and passes it to bind. bind finds the
 * five children by ID in order and builds the holder only when all are present. If any child is
 * missing, it throws instead, so callers never receive a partly filled holder. getRoot gives back
 * the LinearLayoutCompat root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CourseModulesDetailBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final AppCompatImageView back;

  public final MaterialCardView modulesCard;

  public final RecyclerView rvCourseToc;

  public final AppCompatImageView shareIcon;

  public final AppCompatTextView txtModulesLabel;

  private CourseModulesDetailBinding(LinearLayoutCompat rootView,
      AppCompatImageView back, MaterialCardView modulesCard,
      RecyclerView rvCourseToc, AppCompatImageView shareIcon,
      AppCompatTextView txtModulesLabel) {
    this.rootView = rootView;
    this.back = back;
    this.modulesCard = modulesCard;
    this.rvCourseToc = rvCourseToc;
    this.shareIcon = shareIcon;
    this.txtModulesLabel = txtModulesLabel;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with attachToParent false. The root therefore gets no layout params from
   * a parent, and addView is never reached.
   */
  public static CourseModulesDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so it returns the layout root itself. Attaching is then
   * done by hand; with attachToParent true, parent must not be null.
   */
  public static CourseModulesDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_course_modules_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step sets id and then searches; the first null leaves the block. For example, if
   * rv_course_toc is absent, back and modules_card were already found, the message names
   * rv_course_toc, and share_icon and txt_modules_label are never searched.
   */
  public static CourseModulesDetailBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.back);
      if (back == null) {
        break missingId;
      }

      id = R.id.modules_card;
      MaterialCardView modulesCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.modules_card);
      if (modulesCard == null) {
        break missingId;
      }

      id = R.id.rv_course_toc;
      RecyclerView rvCourseToc = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rv_course_toc);
      if (rvCourseToc == null) {
        break missingId;
      }

      id = R.id.share_icon;
      AppCompatImageView shareIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.share_icon);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.txt_modules_label;
      AppCompatTextView txtModulesLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txt_modules_label);
      if (txtModulesLabel == null) {
        break missingId;
      }

      // The root is cast to LinearLayoutCompat only after all five lookups succeed. A root of
      // another type fails here with ClassCastException.
      return new CourseModulesDetailBinding((LinearLayoutCompat) rootView, back, modulesCard,
          rvCourseToc, shareIcon, txtModulesLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
