/*
 * Looks up the views of the all-categories screen by id and keeps them as fields: the back button,
 * the scroll view, the category and book lists, and two included layouts wrapped in their own
 * bindings. inflate builds the layout and hands its root to bind, which fails with the name of the
 * first id it can't find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

/**
 * Views of activity_all_category_view_all: every category, and the courses of the chosen one.
 */
public final class AllCategoryViewAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView categoryRecycler;

  @NonNull
  public final RecyclerView bookRecycler;

  @NonNull
  public final ViewMoreHeaderBinding titleLayout;

  @NonNull
  public final ShimmerItemsBinding shimmerLayout;

  /**
   * Private: instances come only from bind, after every view has been found.
   */
  private AllCategoryViewAllBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull NestedScrollView scrollView,
      @NonNull RecyclerView categoryRecycler, @NonNull RecyclerView bookRecycler,
      @NonNull ViewMoreHeaderBinding titleLayout, @NonNull ShimmerItemsBinding shimmerLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.scrollView = scrollView;
    this.categoryRecycler = categoryRecycler;
    this.bookRecycler = bookRecycler;
    this.titleLayout = titleLayout;
    this.shimmerLayout = shimmerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllCategoryViewAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllCategoryViewAllBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached and adds the view by hand, so bind receives the layout's own root rather
    // than the parent; attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_all_category_view_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllCategoryViewAllBinding bind(@NonNull View rootView) {
    // id holds the view id being looked up, so after a break it names the missing one.
    int id;
    // Each lookup that finds nothing breaks out of this block; reaching the return means all six
    // views were found.
    missingId: {
      id = R.id.back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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

      id = R.id.rv_vertical_list;
      RecyclerView bookRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bookRecycler == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // The included header and shimmer views are wrapped in their own binding classes.
      ViewMoreHeaderBinding binding_titleLayout = ViewMoreHeaderBinding.bind(titleLayout);

      id = R.id.shimmer_layout;
      View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      ShimmerItemsBinding binding_shimmerLayout = ShimmerItemsBinding.bind(shimmerLayout);

      // The root is cast to LinearLayout, so a root of another type throws ClassCastException
      // here.
      return new AllCategoryViewAllBinding((LinearLayout) rootView, backButton, scrollView,
          categoryRecycler, bookRecycler, binding_titleLayout, binding_shimmerLayout);
    }
    // Turns the id into its full resource name, for example one ending in id/scroll_view when that
    // view is missing, for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
