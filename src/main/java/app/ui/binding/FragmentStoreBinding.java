/*
 * Collects typed references to the views of the fragment_store screen, whose root is a
 * CoordinatorLayout. Its views include an app bar, a toolbar, search and notification controls, a
 * profile picture, a renew-membership row, a list and a nested no-internet layout. inflate creates
 * the layout and passes it to bind, which looks up sixteen children in a fixed order. bind stops
 * at the first one that is missing and throws with its resource name. Only bind calls the private
 * constructor, so every public field comes from a successful lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

public final class FragmentStoreBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatAutoCompleteTextView searchInput;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton renewButton;

  @NonNull
  public final MaterialCardView profileCard;

  @NonNull
  public final RelativeLayout notificationsFrame;

  @NonNull
  public final FrameLayout searchFrame;

  /**
   * Typed as an image button, while notificationsButton and searchButton are held as plain image
   * views.
   */
  @NonNull
  public final AppCompatImageButton closeSearchButton;

  @NonNull
  public final AppCompatImageView notificationsButton;

  @NonNull
  public final AppCompatImageView searchButton;

  /**
   * Holds a binding for the included no-internet layout rather than its root view; that layout's
   * own views are reached through this object.
   */
  @NonNull
  public final NoInternetBinding noInternetLayout;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final LinearLayoutCompat renewMembershipLayout;

  @NonNull
  public final AppCompatImageView profileImage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView notificationCountText;

  @NonNull
  public final AppCompatTextView renewMembershipText;

  private FragmentStoreBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatAutoCompleteTextView searchInput, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton renewButton, @NonNull MaterialCardView profileCard,
      @NonNull RelativeLayout notificationsFrame, @NonNull FrameLayout searchFrame,
      @NonNull AppCompatImageButton closeSearchButton,
      @NonNull AppCompatImageView notificationsButton, @NonNull AppCompatImageView searchButton,
      @NonNull NoInternetBinding noInternetLayout, @NonNull RecyclerView recyclerList,
      @NonNull LinearLayoutCompat renewMembershipLayout, @NonNull AppCompatImageView profileImage,
      @NonNull Toolbar toolbar, @NonNull AppCompatTextView notificationCountText,
      @NonNull AppCompatTextView renewMembershipText) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.appBar = appBar;
    this.renewButton = renewButton;
    this.profileCard = profileCard;
    this.notificationsFrame = notificationsFrame;
    this.searchFrame = searchFrame;
    this.closeSearchButton = closeSearchButton;
    this.notificationsButton = notificationsButton;
    this.searchButton = searchButton;
    this.noInternetLayout = noInternetLayout;
    this.recyclerList = recyclerList;
    this.renewMembershipLayout = renewMembershipLayout;
    this.profileImage = profileImage;
    this.toolbar = toolbar;
    this.notificationCountText = notificationCountText;
    this.renewMembershipText = renewMembershipText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the CoordinatorLayout itself, which is what bind
    // and its cast expect; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_store, parent, false);
    if (attachToParent) {
      // parent is marked nullable, yet it is dereferenced here, so callers that attach must pass a
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // The lookups run in this order, and the first failure breaks out of the block. For example,
    // if both btn_renew and toolbar were absent, id would still be R.id.btn_renew at the break, so
    // only that name would appear in the message.
    missingId: {
      id = R.id.actv_search;
      AppCompatAutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_renew;
      MaterialButton renewButton = ViewBindings.findChildViewById(rootView, id);
      if (renewButton == null) {
        break missingId;
      }

      id = R.id.card_profile_pic;
      MaterialCardView profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = R.id.frame_notifications;
      RelativeLayout notificationsFrame = ViewBindings.findChildViewById(rootView, id);
      if (notificationsFrame == null) {
        break missingId;
      }

      id = R.id.frame_search;
      FrameLayout searchFrame = ViewBindings.findChildViewById(rootView, id);
      if (searchFrame == null) {
        break missingId;
      }

      id = R.id.ib_close_new;
      AppCompatImageButton closeSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (closeSearchButton == null) {
        break missingId;
      }

      id = R.id.ib_notifications;
      AppCompatImageView notificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationsButton == null) {
        break missingId;
      }

      id = R.id.ib_search;
      AppCompatImageView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.layout_no_internet;
      // Fetched as a plain View because it is the root of an included layout; the next line wraps
      // it in its own binding.
      View noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }
      // Nothing here catches an exception from NoInternetBinding.bind, so one would leave this
      // method before the remaining lookups run.
      NoInternetBinding binding_noInternetLayout = NoInternetBinding.bind(noInternetLayout);

      id = R.id.list;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = R.id.ll_renew_membership;
      LinearLayoutCompat renewMembershipLayout = ViewBindings.findChildViewById(rootView, id);
      if (renewMembershipLayout == null) {
        break missingId;
      }

      id = R.id.profile_pic;
      AppCompatImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_notification_count;
      AppCompatTextView notificationCountText = ViewBindings.findChildViewById(rootView, id);
      if (notificationCountText == null) {
        break missingId;
      }

      id = R.id.txt_renew_membership;
      AppCompatTextView renewMembershipText = ViewBindings.findChildViewById(rootView, id);
      if (renewMembershipText == null) {
        break missingId;
      }

      // The cast requires the bound root to be a CoordinatorLayout; any other root type fails here
      // with a ClassCastException instead of the missing-view message.
      return new FragmentStoreBinding((CoordinatorLayout) rootView, searchInput, appBar,
          renewButton, profileCard, notificationsFrame, searchFrame, closeSearchButton,
          notificationsButton, searchButton, binding_noInternetLayout, recyclerList,
          renewMembershipLayout, profileImage, toolbar, notificationCountText, renewMembershipText);
    }
    // getResourceName gives id in package:type/entry form, so the message names the view instead
    // of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
