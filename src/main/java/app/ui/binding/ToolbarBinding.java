/*
 * Wraps a Toolbar layout root and its title text view. bind takes an already-inflated view, casts
 * it to Toolbar and requires a child with ID txt_title, throwing NullPointerException with that
 * ID's name otherwise. No inflate methods exist here.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class ToolbarBinding implements ViewBinding {

    private final Toolbar mRootView;
    public final Toolbar toolbar;
    public final AppCompatTextView txtTitle;

    private ToolbarBinding(Toolbar rootView, Toolbar toolbar, AppCompatTextView txtTitle) {
        this.mRootView = rootView;
        this.toolbar = toolbar;
        this.txtTitle = txtTitle;
    }

    @Override
    public Toolbar getRoot() {
        return mRootView;
    }


    public static ToolbarBinding bind(View itemView) {
        // The cast happens before the title lookup, so a root that is not a Toolbar throws
        // ClassCastException first.
        Toolbar toolbar = (Toolbar) itemView;

        int id = R.id.txt_title;
        AppCompatTextView txtTitle = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.txt_title);
        if (txtTitle == null) {
            String missingId = itemView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is passed twice, so getRoot and the toolbar field return the same object.
        return new ToolbarBinding(toolbar, toolbar, txtTitle);
    }


}
