/*
 * Binds the fragment_live_session_bottom_sheet layout, rooted in a CoordinatorLayout, to fields
 * for a close icon, a register button, a container and four text views. Callers inflate through
 * the three-argument inflate, which creates the tree and passes its root to bind. bind finds seven
 * children by ID in a fixed order and throws NullPointerException naming the first one missing. No
 * single-argument inflate is offered, so a parent (or null) and an attach flag must always be
 * given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

public final class LiveSessionBottomSheetBinding implements ViewBinding {

    private final CoordinatorLayout mRootView;
    public final AppCompatImageView closeDialog;
    /**
     * Looked up by R.id.register_btn, an ID that does not match the field name.
     */
    public final MaterialButton registerButton;
    public final AppCompatTextView supportingLabel;
    public final FrameLayout topContainer;
    public final AppCompatTextView txtOrderId;
    public final AppCompatTextView txtSubText;
    public final AppCompatTextView txtTitle;

    private LiveSessionBottomSheetBinding(CoordinatorLayout rootView, AppCompatImageView closeDialog, MaterialButton registerButton, AppCompatTextView supportingLabel, FrameLayout topContainer, AppCompatTextView txtOrderId, AppCompatTextView txtSubText, AppCompatTextView txtTitle) {
        this.mRootView = rootView;
        this.closeDialog = closeDialog;
        this.registerButton = registerButton;
        this.supportingLabel = supportingLabel;
        this.topContainer = topContainer;
        this.txtOrderId = txtOrderId;
        this.txtSubText = txtSubText;
        this.txtTitle = txtTitle;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return mRootView;
    }


    /**
     * id is set before every lookup, so after a null the fall-through past the labelled block
     * reports exactly that view. For example, a layout lacking txt_sub_text passes five checks and
     * fails the sixth. It then throws with the txt_sub_text resource name and never looks up
     * txt_title.
     */
    public static LiveSessionBottomSheetBinding bind(View itemView) {
        int id;
        missingId:
        {
            id = R.id.close_dialog;
            AppCompatImageView closeDialog = (AppCompatImageView) ViewBindings.findChildViewById(itemView, R.id.close_dialog);
            if (closeDialog != null) {
                id = R.id.register_btn;
                MaterialButton registerButton = (MaterialButton) ViewBindings.findChildViewById(itemView, R.id.register_btn);
                if (registerButton != null) {
                    id = R.id.supporting_label;
                    AppCompatTextView supportingLabel = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.supporting_label);
                    if (supportingLabel != null) {
                        id = R.id.top_container;
                        FrameLayout topContainer = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.top_container);
                        if (topContainer != null) {
                            id = R.id.txt_order_id;
                            AppCompatTextView txtOrderId = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.txt_order_id);
                            if (txtOrderId != null) {
                                id = R.id.txt_sub_text;
                                AppCompatTextView txtSubText = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.txt_sub_text);
                                if (txtSubText != null) {
                                    id = R.id.txt_title;
                                    AppCompatTextView txtTitle = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.txt_title);
                                    if (txtTitle != null) {
                                        // The root is cast only after all seven children are
                                        // found, so a root that is not a CoordinatorLayout throws
                                        // ClassCastException only at this point.
                                        return new LiveSessionBottomSheetBinding((CoordinatorLayout) itemView,
                                                closeDialog,
                                                registerButton,
                                                supportingLabel,
                                                topContainer,
                                                txtOrderId,
                                                txtSubText,
                                                txtTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    public static LiveSessionBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root, and a parent, if given, only supplies
        // layout params. With attachToParent true the parent must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.fragment_live_session_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
