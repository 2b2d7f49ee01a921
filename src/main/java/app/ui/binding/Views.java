package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The view under a binding's root with an id, or NullPointerException naming the id that is missing. */
final class Views {
    private Views() {
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        View view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
