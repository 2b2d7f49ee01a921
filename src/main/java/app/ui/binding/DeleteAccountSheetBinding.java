/*
 * View binding for the delete-account sheet: a heading, a description, and cancel and delete
 * buttons under a LinearLayoutCompat root. inflate inflates the layout and hands it to bind. bind
 * finds the four children in a fixed order and builds the binding only when all of them exist;
 * otherwise it throws and names the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

public final class DeleteAccountSheetBinding implements ViewBinding {
    /**
     * The inflated root that getRoot returns; all four child fields are looked up beneath it.
     */
    private final LinearLayoutCompat rootView;
    public final MaterialButton cancelButton;
    public final MaterialButton deleteButton;
    public final AppCompatTextView descriptionView;
    public final AppCompatTextView headingView;

    private DeleteAccountSheetBinding(LinearLayoutCompat rootView, MaterialButton cancelButton, MaterialButton deleteButton, AppCompatTextView descriptionView, AppCompatTextView headingView) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
        this.descriptionView = descriptionView;
        this.headingView = headingView;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    public static DeleteAccountSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the sheet's own root comes back; it is added to parent
        // only on request, and parent must be non-null in that case.
        View root = inflater.inflate(R.layout.fragment_delete_account_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DeleteAccountSheetBinding bind(View rootView) {
        // Each successful lookup moves viewId on before the next search, in the order cancel,
        // delete, description, heading, so a failure always reports the first view that is
        // missing.
        int viewId = R.id.btn_cancel;
        MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
        if (cancelButton != null) {
            viewId = R.id.btn_delete;
            MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, R.id.btn_delete);
            if (deleteButton != null) {
                viewId = R.id.description;
                AppCompatTextView descriptionView = ViewBindings.findChildViewById(rootView, R.id.description);
                if (descriptionView != null) {
                    viewId = R.id.heading;
                    AppCompatTextView headingView = ViewBindings.findChildViewById(rootView, R.id.heading);
                    if (headingView != null) {
                        // The root cast needs the layout's top view to be a LinearLayoutCompat;
                        // otherwise it throws ClassCastException rather than the missing-view
                        // error.
                        return new DeleteAccountSheetBinding((LinearLayoutCompat) rootView, cancelButton, deleteButton, descriptionView, headingView);
                    }
                }
            }
        }

        // Example: if both buttons are found but the description is not, viewId is still the
        // description id and the message names that id; the heading is never searched.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
