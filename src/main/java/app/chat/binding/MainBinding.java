/*
 * Holds typed references to the views of the main screen: a drawer layout with its navigation
 * view, a toolbar with a title and navigation controls, containers for content, loading and the
 * empty state, a Lottie loader, three cards and several text views. The constructor stores each
 * argument once into a final field. shimmerLayout is a nested ShimmerBinding rather than a view,
 * so its root is reached through getRoot.
 */
package app.chat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;

public abstract class MainBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardOne;

  @NonNull
  public final MaterialCardView cardThree;

  @NonNull
  public final MaterialCardView cardTwo;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final FrameLayout includeEmptyView;

  @NonNull
  public final LottieAnimationView lottieLoader;

  @NonNull
  public final AppCompatImageButton navBack;

  @NonNull
  public final AppCompatImageButton navNext;

  @NonNull
  public final AppCompatImageButton navPrev;

  @NonNull
  public final AppCompatImageButton navigationButton;

  @NonNull
  public final AppCompatImageButton navigationButton2;

  /**
   * This one is typed as the platform ImageButton, not AppCompatImageButton like the other
   * navigation buttons, so code that assumes the AppCompat type does not apply to it.
   */
  @NonNull
  public final ImageButton navigationIcon;

  @NonNull
  public final AppCompatImageView navigationIconImage;

  @NonNull
  public final AppCompatImageView navigationImage;

  @NonNull
  public final LinearLayoutCompat navigationLayout;

  @NonNull
  public final NavigationView navigationView;

  /**
   * A view binding for the included shimmer layout; its views are reached through this object, not
   * as direct fields of this class.
   */
  @NonNull
  public final ShimmerBinding shimmerLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView toolbarTitle;

  @NonNull
  public final AppCompatTextView txtSubTitle;

  @NonNull
  public final AppCompatTextView txtTime;

  @NonNull
  public final AppCompatTextView txtTitle;

  @NonNull
  public final AppCompatTextView txtTotalImages;

  /**
   * All arguments are positional, and many share a type: for example, five AppCompatTextView
   * values in a row and five AppCompatImageButton values in a row. Swapping two of them still
   * compiles and binds the wrong view. The order is alphabetical by field name, and any subclass
   * call must match it.
   */
  protected MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardOne, MaterialCardView cardThree, MaterialCardView cardTwo,
      DrawerLayout drawerLayout, FrameLayout flContent, FrameLayout flLoading,
      FrameLayout includeEmptyView, LottieAnimationView lottieLoader, AppCompatImageButton navBack,
      AppCompatImageButton navNext, AppCompatImageButton navPrev,
      AppCompatImageButton navigationButton, AppCompatImageButton navigationButton2,
      ImageButton navigationIcon, AppCompatImageView navigationIconImage,
      AppCompatImageView navigationImage, LinearLayoutCompat navigationLayout,
      NavigationView navigationView, ShimmerBinding shimmerLayout, Toolbar toolbar,
      AppCompatTextView toolbarTitle, AppCompatTextView txtSubTitle, AppCompatTextView txtTime,
      AppCompatTextView txtTitle, AppCompatTextView txtTotalImages) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardOne = cardOne;
    this.cardThree = cardThree;
    this.cardTwo = cardTwo;
    this.drawerLayout = drawerLayout;
    this.flContent = flContent;
    this.flLoading = flLoading;
    this.includeEmptyView = includeEmptyView;
    this.lottieLoader = lottieLoader;
    this.navBack = navBack;
    this.navNext = navNext;
    this.navPrev = navPrev;
    this.navigationButton = navigationButton;
    this.navigationButton2 = navigationButton2;
    this.navigationIcon = navigationIcon;
    this.navigationIconImage = navigationIconImage;
    this.navigationImage = navigationImage;
    this.navigationLayout = navigationLayout;
    this.navigationView = navigationView;
    // Stores the nested binding object itself; its views are not copied into fields of this class.
    this.shimmerLayout = shimmerLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.txtSubTitle = txtSubTitle;
    this.txtTime = txtTime;
    this.txtTitle = txtTitle;
    this.txtTotalImages = txtTotalImages;
  }
}
