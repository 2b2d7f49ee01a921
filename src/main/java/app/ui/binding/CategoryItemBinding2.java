/*
 * Holds typed references to the views of the item_all_category_layout row: inflate creates the row
 * and hands it to bind, which looks up each required child by ID before building the binding. Each
 * lookup first stores its ID in id, so a failed lookup breaks to one shared exit that turns that
 * ID into a resource name for the exception. rootLayout and getRoot refer to the same
 * LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

public final class CategoryItemBinding2 implements ViewBinding {

private final LinearLayout root;

public final AppCompatTextView categoryName;

public final AppCompatTextView courseCount;

public final AppCompatImageView cover;

public final MaterialCardView rootCard;

public final LinearLayout rootLayout;

private CategoryItemBinding2(LinearLayout root,
        AppCompatTextView categoryName, AppCompatTextView courseCount,
        AppCompatImageView cover, MaterialCardView rootCard,
        LinearLayout rootLayout) {
    this.root = root;
    this.categoryName = categoryName;
    this.courseCount = courseCount;
    this.cover = cover;
    this.rootCard = rootCard;
    this.rootLayout = rootLayout;
}

@Override
public LinearLayout getRoot() {
    return root;
}

public static CategoryItemBinding2 bind(View rootView) {
    int id;
    // Lookups run in the order category_name, course_count, cover, root_card, and the first one
    // missing decides the message; e.g. with cover and root_card both absent, the exception names
    // cover.
    missingId: {
        id = R.id.category_name;
        AppCompatTextView categoryName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (categoryName == null) {
            break missingId;
        }

        id = R.id.course_count;
        AppCompatTextView courseCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (courseCount == null) {
            break missingId;
        }

        id = R.id.cover;
        AppCompatImageView cover = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (cover == null) {
            break missingId;
        }

        id = R.id.root_card;
        MaterialCardView rootCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
        if (rootCard == null) {
            break missingId;
        }

        // The root itself serves as rootLayout, so it is not looked up and cannot be reported as
        // missing.
        LinearLayout rootLayout = (LinearLayout) rootView;

        return new CategoryItemBinding2((LinearLayout) rootView, categoryName, courseCount, cover,
                rootCard, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}

public static CategoryItemBinding2 inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters and attachment happens after inflation, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_all_category_layout, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}
}
