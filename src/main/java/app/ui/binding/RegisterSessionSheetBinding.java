/*
 * Binds the sheet for registering for a live session: a title, a note, the terms text and negative
 * and positive buttons under a LinearLayoutCompat root. bind casts the root and the constructor
 * finds each child through Views.find. Views.find throws NullPointerException naming the first id
 * it lacks, in title, note, terms, negative, positive order. inflate inflates the layout detached,
 * attaches it on request, then binds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

/** Binding for register_session_sheet: sign in to register for a live session, with the terms. */
public final class RegisterSessionSheetBinding implements ViewBinding {
    private final LinearLayoutCompat root;
    public final LinearLayoutCompat contentContainer;
    public final AppCompatTextView titleText;
    public final AppCompatTextView noteText;
    public final AppCompatTextView termsText;
    public final MaterialButton negativeButton;
    public final MaterialButton positiveButton;

    private RegisterSessionSheetBinding(LinearLayoutCompat root) {
        this.root = root;
        // contentContainer is the root itself, not a separate child, so changes made through
        // either field affect the same view.
        this.contentContainer = root;
        this.titleText = Views.find(root, R.id.title_text);
        this.noteText = Views.find(root, R.id.note_text);
        this.termsText = Views.find(root, R.id.terms_text);
        this.negativeButton = Views.find(root, R.id.negative_button);
        this.positiveButton = Views.find(root, R.id.positive_button);
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return root;
    }

    /**
     * Casts without checking, so a root that is not a LinearLayoutCompat fails with
     * ClassCastException before any child lookup.
     */
    public static RegisterSessionSheetBinding bind(View rootView) {
        return new RegisterSessionSheetBinding((LinearLayoutCompat) rootView);
    }

    public static RegisterSessionSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the sheet's root for bind. A true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.register_session_sheet, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }
}
