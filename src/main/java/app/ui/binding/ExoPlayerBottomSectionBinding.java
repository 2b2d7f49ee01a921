/*
 * View binding for a bottom section with a tab strip, a title, a ViewPager and a divider under a
 * LinearLayout root. inflate inflates the layout and passes it to bind. bind finds the four
 * children in order and throws, naming the first missing id, if any is absent. The root also fills
 * contentLayout, so two fields refer to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.kautilya.reader.R;

public final class ExoPlayerBottomSectionBinding implements ViewBinding {
    private final LinearLayout rootLayout;
    /**
     * This is the same object as rootLayout and getRoot(), because bind passes rootView for both.
     */
    public final LinearLayout contentLayout;
    public final TabLayout tabLayout;
    public final TextView titleView;
    public final ViewPager viewPager;
    public final View dividerView;

    private ExoPlayerBottomSectionBinding(LinearLayout rootLayout, LinearLayout contentLayout, TabLayout tabLayout, TextView titleView, ViewPager viewPager, View dividerView) {
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.tabLayout = tabLayout;
        this.titleView = titleView;
        this.viewPager = viewPager;
        this.dividerView = dividerView;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static ExoPlayerBottomSectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the returned view is the section's own root; parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_exo_player_bottom_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExoPlayerBottomSectionBinding bind(View rootView) {
        // The root is cast before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before any child is checked.
        LinearLayout contentLayout = (LinearLayout) rootView;
        int viewId = R.id.tabs;
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabs);
        if (tabLayout != null) {
            // The title id comes from another package's R class rather than the app's, so this
            // lookup matches the view in this layout that carries that id.
            viewId = com.razorpay.R.id.title;
            TextView titleView = ViewBindings.findChildViewById(rootView, com.razorpay.R.id.title);
            if (titleView != null) {
                viewId = R.id.video_item_viewpager;
                ViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.video_item_viewpager);
                if (viewPager != null) {
                    viewId = R.id.viewpager_divider;
                    View dividerView = ViewBindings.findChildViewById(rootView, R.id.viewpager_divider);
                    if (dividerView != null) {
                        // The root is passed twice: once as the layout getRoot returns and once as
                        // contentLayout.
                        return new ExoPlayerBottomSectionBinding((LinearLayout) rootView,
                                contentLayout,
                                tabLayout,
                                titleView,
                                viewPager,
                                dividerView);
                    }
                }
            }
        }

        // Example: if the tabs, the title and the pager are found but the divider is not, viewId
        // is viewpager_divider and the message names it.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
