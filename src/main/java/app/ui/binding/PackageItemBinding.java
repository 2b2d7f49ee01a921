/*
 * Typed holder for item_torvobex_package. It holds images and titles for a first and a second
 * course, package, user and rating texts, discount and price texts, a heading, a more-courses text
 * and a card, all under a LinearLayout root. inflate creates the tree and hands it to bind. bind
 * checks each required child in turn and builds the holder only after the last one, root_card, is
 * found, so each field of a returned holder is non-null. The first absent child stops the search
 * and is named in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of item_torvobex_package. Thirteen children are required. container is not looked up: it is
 * the root itself, so container and getRoot() are the same LinearLayout.
 */
public final class PackageItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AppCompatImageView courseFirstImage;

  public final AppCompatTextView courseFirstTitle;

  public final AppCompatTextView coursePackageCount;

  public final AppCompatTextView courseRating;

  public final AppCompatImageView courseSecondImage;

  public final AppCompatTextView courseSecondTitle;

  public final AppCompatTextView courseUserCount;

  public final AppCompatTextView discount;

  public final AppCompatTextView discountPercent;

  public final AppCompatTextView heading;

  public final AppCompatTextView moreCourses;

  public final AppCompatTextView price;

  public final MaterialCardView rootCard;

  public final LinearLayout container;

  /**
   * Takes fifteen arguments, with the root first and container last. When called from bind, both
   * refer to the same object. Most arguments are AppCompatTextView, so passing two in the wrong
   * order compiles and silently swaps views.
   */
  private PackageItemBinding(LinearLayout rootView,
      AppCompatImageView courseFirstImage, AppCompatTextView courseFirstTitle,
      AppCompatTextView coursePackageCount, AppCompatTextView courseRating,
      AppCompatImageView courseSecondImage, AppCompatTextView courseSecondTitle,
      AppCompatTextView courseUserCount, AppCompatTextView discount,
      AppCompatTextView discountPercent, AppCompatTextView heading,
      AppCompatTextView moreCourses, AppCompatTextView price,
      MaterialCardView rootCard, LinearLayout container) {
    this.rootView = rootView;
    this.courseFirstImage = courseFirstImage;
    this.courseFirstTitle = courseFirstTitle;
    this.coursePackageCount = coursePackageCount;
    this.courseRating = courseRating;
    this.courseSecondImage = courseSecondImage;
    this.courseSecondTitle = courseSecondTitle;
    this.courseUserCount = courseUserCount;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.heading = heading;
    this.moreCourses = moreCourses;
    this.price = price;
    this.rootCard = rootCard;
    this.container = container;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach, so it returns the item root and parent only supplies
   * layout params. The root is then added by hand when asked; a null parent with attachToParent
   * true throws at addView.
   */
  public static PackageItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_torvobex_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step first sets id and then searches; the first null leaves the block. For example, if
   * discount, the eighth ID, is absent, the seven before it were found and id holds R.id.discount.
   * The message then names discount, and discount_percent through root_card are never searched.
   */
  public static PackageItemBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.course_first_image;
      AppCompatImageView courseFirstImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.course_first_image);
      if (courseFirstImage == null) {
        break missingId;
      }

      id = R.id.course_first_title;
      AppCompatTextView courseFirstTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.course_first_title);
      if (courseFirstTitle == null) {
        break missingId;
      }

      id = R.id.course_package_count;
      AppCompatTextView coursePackageCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.course_package_count);
      if (coursePackageCount == null) {
        break missingId;
      }

      id = R.id.course_rating;
      AppCompatTextView courseRating = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.course_rating);
      if (courseRating == null) {
        break missingId;
      }

      id = R.id.course_second_image;
      AppCompatImageView courseSecondImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.course_second_image);
      if (courseSecondImage == null) {
        break missingId;
      }

      id = R.id.course_second_title;
      AppCompatTextView courseSecondTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.course_second_title);
      if (courseSecondTitle == null) {
        break missingId;
      }

      id = R.id.course_user_count;
      AppCompatTextView courseUserCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.course_user_count);
      if (courseUserCount == null) {
        break missingId;
      }

      id = R.id.discount;
      AppCompatTextView discount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.discount);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      AppCompatTextView discountPercent = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.discount_percent);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.heading);
      if (heading == null) {
        break missingId;
      }

      id = R.id.more_courses;
      AppCompatTextView moreCourses = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.more_courses);
      if (moreCourses == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.price);
      if (price == null) {
        break missingId;
      }

      id = R.id.root_card;
      MaterialCardView rootCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.root_card);
      if (rootCard == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a missing child is reported
      // before a wrong root type. A root that is not a LinearLayout fails here with
      // ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      return new PackageItemBinding((LinearLayout) rootView, courseFirstImage, courseFirstTitle,
          coursePackageCount, courseRating, courseSecondImage, courseSecondTitle, courseUserCount,
          discount, discountPercent, heading, moreCourses, price, rootCard, container);
    }
    // getResourceName expands the int ID to its package:id/name form for the message. It is called
    // only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
