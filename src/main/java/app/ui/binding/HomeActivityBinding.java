/*
 * Binds the activity_home layout, whose root is a DrawerLayout, to one public field per required
 * child view: navigation, frame containers, cover images and cart footer views. inflate creates
 * the tree and hands its root to bind. bind resolves eleven child views in a fixed order and
 * throws NullPointerException naming the first ID not found, so a binding exists only when every
 * view is present. The root is reachable both through getRoot and as drawerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.galridex.kautilya.reader.R;

public final class HomeActivityBinding implements ViewBinding {

    /**
     * Same object as drawerLayout; both are the view passed to bind.
     */
    private final DrawerLayout mRootView;
    public final BottomNavigationView bottomNavigation;
    public final MaterialButton btnCheckout;
    public final DrawerLayout drawerLayout;
    public final FrameLayout frameContainer;
    public final FrameLayout frameDrawer;
    public final FrameLayout frameImages;
    public final AppCompatImageView ivCover1;
    public final AppCompatImageView ivCover2;
    public final NavigationView navView;
    public final RelativeLayout rlCartFooter;
    public final AppCompatTextView txtCartPrice;
    public final AppCompatTextView txtCartTitle;

    private HomeActivityBinding(DrawerLayout rootView, BottomNavigationView bottomNavigation, MaterialButton btnCheckout, DrawerLayout drawerLayout, FrameLayout frameContainer, FrameLayout frameDrawer, FrameLayout frameImages, AppCompatImageView ivCover1, AppCompatImageView ivCover2, NavigationView navView, RelativeLayout rlCartFooter, AppCompatTextView txtCartPrice, AppCompatTextView txtCartTitle) {
        this.mRootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.btnCheckout = btnCheckout;
        this.drawerLayout = drawerLayout;
        this.frameContainer = frameContainer;
        this.frameDrawer = frameDrawer;
        this.frameImages = frameImages;
        this.ivCover1 = ivCover1;
        this.ivCover2 = ivCover2;
        this.navView = navView;
        this.rlCartFooter = rlCartFooter;
        this.txtCartPrice = txtCartPrice;
        this.txtCartTitle = txtCartTitle;
    }

    @Override
    public DrawerLayout getRoot() {
        return mRootView;
    }


    /**
     * Lookups run in a fixed order and stop at the first null. id is reassigned before each one,
     * so on failure control leaves the labelled block holding the ID of the missing view. For
     * example, if frame_drawer is absent, bottom_navigation, btn_checkout and frame_container
     * succeed and the fourth lookup returns null. id still holds R.id.frame_drawer, so the message
     * names that resource, and the later views are never looked up.
     */
    public static HomeActivityBinding bind(View itemView) {
        int id;
        missingId:
        {
            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(itemView, R.id.bottom_navigation);
            if (bottomNavigation != null) {
                id = R.id.btn_checkout;
                MaterialButton btnCheckout = (MaterialButton) ViewBindings.findChildViewById(itemView, R.id.btn_checkout);
                if (btnCheckout != null) {
                    // The root is cast once the first two lookups succeed, before the rest, so a
                    // root that is not a DrawerLayout throws ClassCastException even if every
                    // remaining child exists.
                    DrawerLayout drawerLayout = (DrawerLayout) itemView;

                    id = R.id.frame_container;
                    FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.frame_container);
                    if (frameContainer != null) {
                        id = R.id.frame_drawer;
                        FrameLayout frameDrawer = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.frame_drawer);
                        if (frameDrawer != null) {
                            id = R.id.frame_images;
                            FrameLayout frameImages = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.frame_images);
                            if (frameImages != null) {
                                id = R.id.iv_cover_1;
                                AppCompatImageView ivCover1 = (AppCompatImageView) ViewBindings.findChildViewById(itemView, R.id.iv_cover_1);
                                if (ivCover1 != null) {
                                    id = R.id.iv_cover_2;
                                    AppCompatImageView ivCover2 = (AppCompatImageView) ViewBindings.findChildViewById(itemView, R.id.iv_cover_2);
                                    if (ivCover2 != null) {
                                        id = R.id.nav_view;
                                        NavigationView navView =
                                                (NavigationView) ViewBindings.findChildViewById(itemView, R.id.nav_view);
                                        if (navView != null) {
                                            id = R.id.rl_cart_footer;
                                            RelativeLayout rlCartFooter = (RelativeLayout) ViewBindings.findChildViewById(itemView, R.id.rl_cart_footer);
                                            if (rlCartFooter != null) {
                                                id = R.id.txt_cart_price;
                                                AppCompatTextView txtCartPrice = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.txt_cart_price);
                                                if (txtCartPrice != null) {
                                                    id = R.id.txt_cart_title;
                                                    AppCompatTextView txtCartTitle = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.txt_cart_title);
                                                    if (txtCartTitle != null) {
                                                        // Casts itemView again; it is the same object as
                                                        // drawerLayout, so getRoot and the drawerLayout
                                                        // field refer to one view.
                                                        return new HomeActivityBinding((DrawerLayout) itemView,
                                                                bottomNavigation,
                                                                btnCheckout,
                                                                drawerLayout,
                                                                frameContainer,
                                                                frameDrawer,
                                                                frameImages,
                                                                ivCover1,
                                                                ivCover2,
                                                                navView,
                                                                rlCartFooter,
                                                                txtCartPrice,
                                                                txtCartTitle);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name string, so the
        // exception text identifies the layout child by name rather than by number.
        String missingId = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    /**
     * Convenience form with no parent: the root view is created without container layout params
     * and is not attached.
     */
    public static HomeActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }


    public static HomeActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root even when a parent is given, and the
        // parent only contributes layout params. Attaching is done separately below, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


}
