/*
 * Binds the activity_exo_player layout to typed fields. inflate builds the view tree and passes
 * its root to bind. bind looks up each required child by ID and throws as soon as one is absent.
 * The root LinearLayout is exposed twice, through getRoot and as containerLayout, beside the two
 * FrameLayout sections.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class ExoPlayerActivityBinding implements ViewBinding {

    /**
     * Holds the same object as containerLayout; both come from the view passed to bind.
     */
    private final LinearLayout mRootView;
    public final FrameLayout bottomSection;
    public final LinearLayout rootLayout;
    public final LinearLayout containerLayout;
    public final FrameLayout topSection;

    private ExoPlayerActivityBinding(LinearLayout rootView, FrameLayout bottomSection, LinearLayout rootLayout, LinearLayout containerLayout, FrameLayout topSection) {
        this.mRootView = rootView;
        this.bottomSection = bottomSection;
        this.rootLayout = rootLayout;
        this.containerLayout = containerLayout;
        this.topSection = topSection;
    }

    @Override
    public LinearLayout getRoot() {
        return mRootView;
    }


    /**
     * Each ID is stored in id just before its lookup, so a null result falls through past the
     * labelled block with id naming the missing view; only when all three children are found does
     * it return. The root is cast rather than looked up, so a root that is not a LinearLayout
     * throws ClassCastException.
     */
    public static ExoPlayerActivityBinding bind(View itemView) {
        int id;
        missingId:
        {
            id = R.id.bottom_section;
            FrameLayout bottomSection = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.bottom_section);
            if (bottomSection != null) {
                id = R.id.root_layout;
                LinearLayout rootLayout = (LinearLayout) ViewBindings.findChildViewById(itemView, R.id.root_layout);
                if (rootLayout != null) {
                    LinearLayout containerLayout = (LinearLayout) itemView;
                    id = R.id.top_section;
                    FrameLayout topSection = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.top_section);
                    if (topSection != null) {
                        return new ExoPlayerActivityBinding(containerLayout,
                                bottomSection,
                                rootLayout,
                                containerLayout,
                                topSection);
                    }
                }
            }
        }
        String missingId = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    public static ExoPlayerActivityBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }


    public static ExoPlayerActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout's own root rather than parent, while
        // parent still supplies layout params. Because attaching is done afterwards,
        // attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_exo_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


}
