/*
 * View binding for a category list item that holds a chip container and a title. inflate builds
 * the layout and gives its root to bind, which looks up each required child in turn. bind throws
 * if either child is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class CategoryItemBinding implements ViewBinding {
    private final LinearLayoutCompat rootLayout;
    public final LinearLayout chipLayout;
    public final AppCompatTextView titleView;

    private CategoryItemBinding(LinearLayoutCompat rootLayout, LinearLayout chipLayout, AppCompatTextView titleView) {
        this.rootLayout = rootLayout;
        this.chipLayout = chipLayout;
        this.titleView = titleView;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return this.rootLayout;
    }

    public static CategoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so that the returned view is the layout's own root;
        // attaching is done by hand below, and parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.item_category_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CategoryItemBinding bind(View rootView) {
        // viewId holds the id being searched for, so the error names the first missing view.
        int viewId = R.id.chip_layout;
        LinearLayout chipLayout = ViewBindings.findChildViewById(rootView, R.id.chip_layout);
        if (chipLayout != null) {
            viewId = R.id.txt_title;
            AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, R.id.txt_title);
            if (titleView != null) {
                // The root itself must be a LinearLayoutCompat, or this cast throws
                // ClassCastException.
                return new CategoryItemBinding((LinearLayoutCompat) rootView, chipLayout, titleView);
            }
        }

        // Example: if chip_layout is found but txt_title is not, viewId is txt_title and the
        // message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
