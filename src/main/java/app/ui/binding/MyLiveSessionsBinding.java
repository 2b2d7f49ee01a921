/*
 * Binds the my live sessions screen, rooted at a SwipeRefreshLayout, to typed fields. inflate
 * builds the tree from fragment_my_live_sessions and passes it to bind. bind checks each required
 * id in a fixed order, binds the shimmer block through ShimmerCardsBinding2, and constructs the
 * instance only when every view is found. The first missing id stops the checks and is reported in
 * a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class MyLiveSessionsBinding implements ViewBinding {
  /**
   * The same object as refreshLayout; getRoot returns it.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayoutCompat emptyState;

  @NonNull
  public final ProgressBar footerProgressBar;

  @NonNull
  public final LinearLayoutCompat happeningNowEmptyState;

  @NonNull
  public final RecyclerView happeningNowList;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout pastChipLayout;

  @NonNull
  public final AppCompatTextView pastTitle;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * A nested binding, not a view; the shimmer block's inner views are reached through it rather
   * than through fields here.
   */
  @NonNull
  public final ShimmerCardsBinding2 shimmerLayout;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final AppCompatTextView txtHappeningSoon;

  @NonNull
  public final LinearLayout upcomingChipLayout;

  @NonNull
  public final AppCompatTextView upcomingTitle;

  /**
   * Only bind calls this. Several parameters share a type (two RecyclerViews, two
   * LinearLayoutCompats, two LinearLayouts), so a swapped argument would compile and bind the
   * wrong view.
   */
  private MyLiveSessionsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayoutCompat emptyState, @NonNull ProgressBar footerProgressBar,
      @NonNull LinearLayoutCompat happeningNowEmptyState, @NonNull RecyclerView happeningNowList,
      @NonNull RecyclerView list, @NonNull LinearLayout pastChipLayout,
      @NonNull AppCompatTextView pastTitle, @NonNull RelativeLayout rootLayout,
      @NonNull NestedScrollView scrollView, @NonNull ShimmerCardsBinding2 shimmerLayout,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull AppCompatTextView txtHappeningSoon,
      @NonNull LinearLayout upcomingChipLayout, @NonNull AppCompatTextView upcomingTitle) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.footerProgressBar = footerProgressBar;
    this.happeningNowEmptyState = happeningNowEmptyState;
    this.happeningNowList = happeningNowList;
    this.list = list;
    this.pastChipLayout = pastChipLayout;
    this.pastTitle = pastTitle;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.shimmerLayout = shimmerLayout;
    this.refreshLayout = refreshLayout;
    this.txtHappeningSoon = txtHappeningSoon;
    this.upcomingChipLayout = upcomingChipLayout;
    this.upcomingTitle = upcomingTitle;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true the parent must be non-null. Inflation passes false, so the inflated
   * root is returned rather than the parent, while the parent still supplies layout params;
   * addView attaches the root afterwards.
   */
  @NonNull
  public static MyLiveSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_live_sessions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a SwipeRefreshLayout. Checks run in the order below, so if both list and
   * scroll_view are missing, the message names list.
   */
  @NonNull
  public static MyLiveSessionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.empty_state;
      LinearLayoutCompat emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.footer_progress_bar;
      ProgressBar footerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (footerProgressBar == null) {
        break missingId;
      }

      id = R.id.happening_now_empty_state;
      LinearLayoutCompat happeningNowEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (happeningNowEmptyState == null) {
        break missingId;
      }

      id = R.id.happening_now_list;
      RecyclerView happeningNowList = ViewBindings.findChildViewById(rootView, id);
      if (happeningNowList == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.past_chip_layout;
      LinearLayout pastChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (pastChipLayout == null) {
        break missingId;
      }

      id = R.id.past_title;
      AppCompatTextView pastTitle = ViewBindings.findChildViewById(rootView, id);
      if (pastTitle == null) {
        break missingId;
      }

      id = R.id.root_layout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Found as a plain View and bound by ShimmerCardsBinding2.bind, so a failure inside that
      // call comes from there, not from the handler below.
      id = R.id.shimmer_layout_vertical;
      View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      ShimmerCardsBinding2 binding_shimmerLayout = ShimmerCardsBinding2.bind(shimmerLayout);

      // Cast, not looked up, so a root of another type fails here with ClassCastException, and
      // only after the earlier lookups have passed.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.txt_happening_soon;
      AppCompatTextView txtHappeningSoon = ViewBindings.findChildViewById(rootView, id);
      if (txtHappeningSoon == null) {
        break missingId;
      }

      id = R.id.upcoming_chip_layout;
      LinearLayout upcomingChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (upcomingChipLayout == null) {
        break missingId;
      }

      id = R.id.upcoming_title;
      AppCompatTextView upcomingTitle = ViewBindings.findChildViewById(rootView, id);
      if (upcomingTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor; refreshLayout and the first argument are the
      // same root.
      return new MyLiveSessionsBinding((SwipeRefreshLayout) rootView, emptyState, footerProgressBar,
          happeningNowEmptyState, happeningNowList, list, pastChipLayout, pastTitle, rootLayout,
          scrollView, binding_shimmerLayout, refreshLayout, txtHappeningSoon, upcomingChipLayout,
          upcomingTitle);
    }
    // id still holds the id whose lookup failed, because each step assigns it before searching;
    // its resource name builds the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
