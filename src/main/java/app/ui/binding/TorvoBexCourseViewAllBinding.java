/*
 * Binds the screen that lists all courses of a feed section. The screen has a back button and
 * title, a nested scroll view, category and sub-category lists with the sub-category container,
 * the course list, and an included shimmer placeholder. Both inflate overloads inflate the layout
 * and pass its root to bind. bind finds each view by id in a fixed order and binds the included
 * shimmer layout through ShimmerItemsBinding. The first id that is absent throws a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

/**
 * Views of activity_torvobex_course_view_all: the courses of a feed section, with its category and sub-category chips.
 */
public final class TorvoBexCourseViewAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final LinearLayout subCategoryContainer;

  @NonNull
  public final RecyclerView subCategoryRecycler;

  @NonNull
  public final RecyclerView bookRecycler;

  /**
   * The included placeholder is held as its own binding, so callers reach its root and four cards
   * through shimmerLayout rather than as plain views.
   */
  @NonNull
  public final ShimmerItemsBinding shimmerLayout;

  private TorvoBexCourseViewAllBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatTextView titleText,
      @NonNull NestedScrollView scrollView, @NonNull RecyclerView categoryRecycler,
      @NonNull LinearLayout subCategoryContainer, @NonNull RecyclerView subCategoryRecycler,
      @NonNull RecyclerView bookRecycler, @NonNull ShimmerItemsBinding shimmerLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.scrollView = scrollView;
    this.categoryRecycler = categoryRecycler;
    this.subCategoryContainer = subCategoryContainer;
    this.subCategoryRecycler = subCategoryRecycler;
    this.bookRecycler = bookRecycler;
    this.shimmerLayout = shimmerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TorvoBexCourseViewAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TorvoBexCourseViewAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the screen's root for bind. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_torvobex_course_view_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TorvoBexCourseViewAllBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that was not found.
    // Only a root where all eight lookups succeed reaches the return.
    missingId: {
      id = R.id.back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The title uses the same id name as the book row's title. Lookups search only under this
      // root, so the two layouts do not interfere.
      id = R.id.txt_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.category_list;
      RecyclerView categoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecycler == null) {
        break missingId;
      }

      id = R.id.sub_category_container;
      LinearLayout subCategoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (subCategoryContainer == null) {
        break missingId;
      }

      id = R.id.sub_category_list;
      RecyclerView subCategoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (subCategoryRecycler == null) {
        break missingId;
      }

      id = R.id.rv_vertical_list;
      RecyclerView bookRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bookRecycler == null) {
        break missingId;
      }

      id = R.id.shimmer_layout;
      // The include is found as a plain View and then handed to ShimmerItemsBinding.bind. A
      // missing card inside it throws from there, naming that card's id rather than
      // R.id.shimmer_layout.
      View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      ShimmerItemsBinding binding_shimmerLayout = ShimmerItemsBinding.bind(shimmerLayout);

      // The root must be a LinearLayout, or the cast fails after every lookup has succeeded.
      return new TorvoBexCourseViewAllBinding((LinearLayout) rootView, backButton, titleText,
          scrollView, categoryRecycler, subCategoryContainer, subCategoryRecycler, bookRecycler,
          binding_shimmerLayout);
    }
    // The message names the first missing id in the order above; for example, a layout without
    // both lists reports R.id.category_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
