/*
 * View binding for a no-internet screen that holds an icon and an included title layout. bind
 * finds the icon view and the include's root, then wraps the include in a HelloTextBinding. If
 * either view is missing, bind throws and names the id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class NoInternetBinding implements ViewBinding {
    private final LinearLayout rootLayout;
    /**
     * This is the view with the no_internet_layout id; it must be an AppCompatImageView for the
     * lookup's result to be assigned.
     */
    public final AppCompatImageView noInternetIcon;
    /**
     * A nested binding for the included layout, not a raw View, so callers reach the include's
     * children through it.
     */
    public final HelloTextBinding titleLayout;

    private NoInternetBinding(LinearLayout rootLayout, AppCompatImageView noInternetIcon, HelloTextBinding titleLayout) {
        this.rootLayout = rootLayout;
        this.noInternetIcon = noInternetIcon;
        this.titleLayout = titleLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static NoInternetBinding bind(View rootView) {
        int viewId = R.id.no_internet_layout;
        AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, R.id.no_internet_layout);
        if (iconView != null) {
            viewId = R.id.title_layout;
            View titleLayoutView = ViewBindings.findChildViewById(rootView, R.id.title_layout);
            if (titleLayoutView != null) {
                // The include's root is found by its include id and then bound on its own.
                HelloTextBinding titleLayout = HelloTextBinding.bind(titleLayoutView);
                return new NoInternetBinding((LinearLayout) rootView, iconView, titleLayout);
            }
        }

        // Example: if the icon is found but title_layout is not, viewId is title_layout and the
        // message names that id.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
