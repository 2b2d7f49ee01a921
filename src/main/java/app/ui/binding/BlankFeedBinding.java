/*
 * Wraps the item_torvobex_blank layout, a ConstraintLayout root with no child views held, which
 * callers reach through getRoot after inflate or bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galridex.kautilya.reader.R;

public final class BlankFeedBinding implements ViewBinding {

private final ConstraintLayout root;

private BlankFeedBinding(ConstraintLayout root) {
    this.root = root;
}

@Override
public ConstraintLayout getRoot() {
    return root;
}

public static BlankFeedBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind always gets the new root; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_torvobex_blank, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

public static BlankFeedBinding bind(View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }
    return new BlankFeedBinding((ConstraintLayout) rootView);
}
}
