/*
 * View binding for a course row. inflate builds the layout and hands its root to bind, which looks
 * up each required child in turn and either builds the binding or throws with the first absent id.
 * Two of the children are included layouts, bound through ShimmerBinding and
 * ViewMoreHeaderBinding, and the root view also serves as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

/**
 * View binding for item_torvobex_course. Every field is required, and bind throws if any view is
 * absent.
 */
public final class ItemTorvobexCourseBinding implements ViewBinding {

  @NonNull
  private final LinearLayoutCompat rootLayout;

  @NonNull
  public final RecyclerView list;

  /**
   * This is the same object as the root returned by getRoot, because bind casts rootView for both.
   */
  @NonNull
  public final LinearLayoutCompat container;
  // Parent View

  @NonNull
  public final ShimmerBinding shimmerLayout;

  @NonNull
  public final ViewMoreHeaderBinding titleLayout;

  @NonNull
  public final AppCompatTextView viewAll;

  @NonNull
  public final MaterialButton viewMoreBtn;

  private ItemTorvobexCourseBinding(@NonNull LinearLayoutCompat rootLayout,
      @NonNull RecyclerView list, @NonNull LinearLayoutCompat container,
      @NonNull ShimmerBinding shimmerLayout, @NonNull ViewMoreHeaderBinding titleLayout,
      @NonNull AppCompatTextView viewAll, @NonNull MaterialButton viewMoreBtn) {
    this.rootLayout = rootLayout;
    this.list = list;
    this.container = container;
    this.shimmerLayout = shimmerLayout;
    this.titleLayout = titleLayout;
    this.viewAll = viewAll;
    this.viewMoreBtn = viewMoreBtn;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemTorvobexCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params without adding the
    // view. The view is added below only when asked, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_torvobex_course, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTorvobexCourseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // No lookup is needed because the container is the root itself; this cast throws
      // ClassCastException if the root is not a LinearLayoutCompat.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.shimmer_layout;
      View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      // The found view is wrapped at once by ShimmerBinding.bind, before the remaining ids are
      // looked up.
      ShimmerBinding shimmerLayoutBinding = ShimmerBinding.bind(shimmerLayout);

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      ViewMoreHeaderBinding titleLayoutBinding = ViewMoreHeaderBinding.bind(titleLayout);

      id = R.id.view_all;
      AppCompatTextView viewAll = ViewBindings.findChildViewById(rootView, id);
      if (viewAll == null) {
        break missingId;
      }

      id = R.id.view_more_btn;
      MaterialButton viewMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreBtn == null) {
        break missingId;
      }

      return new ItemTorvobexCourseBinding((LinearLayoutCompat) rootView, list, container,
          shimmerLayoutBinding, titleLayoutBinding, viewAll, viewMoreBtn);
    }
    // id still holds the lookup that failed. For example, a missing view_all gives a message
    // ending in id/view_all, because getResourceName returns the package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
