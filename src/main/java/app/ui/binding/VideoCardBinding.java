/*
 * View binding for a video card: a LinearLayout root that holds a card, an image container and a
 * cover image. bind finds the cover, the image root and the card in that order. It throws, naming
 * the first missing id, if any of them is absent. The root also fills cardContainer, so two fields
 * refer to the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

public final class VideoCardBinding implements ViewBinding {
    private final LinearLayout rootLayout;
    public final AppCompatImageView coverImage;
    public final RelativeLayout imageRoot;
    public final MaterialCardView rootCard;
    /**
     * This is the same object as the root, because bind passes rootView for both.
     */
    public final LinearLayout cardContainer;

    private VideoCardBinding(LinearLayout rootLayout, AppCompatImageView coverImage, RelativeLayout imageRoot, MaterialCardView rootCard, LinearLayout cardContainer) {
        this.rootLayout = rootLayout;
        this.coverImage = coverImage;
        this.imageRoot = imageRoot;
        this.rootCard = rootCard;
        this.cardContainer = cardContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static VideoCardBinding bind(View rootView) {
        // viewId moves on before each lookup, so the error names the first view that was not
        // found.
        int viewId = R.id.cover;
        AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, R.id.cover);
        if (coverImage != null) {
            viewId = R.id.image_root;
            RelativeLayout imageRoot = ViewBindings.findChildViewById(rootView, R.id.image_root);
            if (imageRoot != null) {
                viewId = R.id.root_card;
                MaterialCardView rootCard = ViewBindings.findChildViewById(rootView, R.id.root_card);
                if (rootCard != null) {
                    // The root is cast to LinearLayout twice, for getRoot and for cardContainer; a
                    // root of another type throws ClassCastException.
                    return new VideoCardBinding((LinearLayout) rootView,
                            coverImage,
                            imageRoot,
                            rootCard,
                            (LinearLayout) rootView);
                }
            }
        }

        // Example: if cover and image_root are found but root_card is not, viewId is root_card and
        // the message ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
