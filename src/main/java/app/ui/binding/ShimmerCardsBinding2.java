/*
 * Binds a ShimmerFrameLayout that contains four card views, each wrapped by its own
 * VideoCardBinding. bind looks up card_1 through card_4 in order and binds each card before
 * looking up the next, so anything VideoCardBinding.bind does for one card happens before later
 * cards are searched. The root doubles as shimmerLayout, and getRoot returns the same object.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.kautilya.reader.R;

public final class ShimmerCardsBinding2 implements ViewBinding {

private final ShimmerFrameLayout root;

public final VideoCardBinding card1Binding;

public final VideoCardBinding card2Binding;

public final VideoCardBinding card3Binding;

public final VideoCardBinding card4Binding;

public final ShimmerFrameLayout shimmerLayout;

private ShimmerCardsBinding2(ShimmerFrameLayout root, VideoCardBinding card1Binding,
        VideoCardBinding card2Binding, VideoCardBinding card3Binding,
        VideoCardBinding card4Binding, ShimmerFrameLayout shimmerLayout) {
    this.root = root;
    this.card1Binding = card1Binding;
    this.card2Binding = card2Binding;
    this.card3Binding = card3Binding;
    this.card4Binding = card4Binding;
    this.shimmerLayout = shimmerLayout;
}

@Override
public ShimmerFrameLayout getRoot() {
    return root;
}

public static ShimmerCardsBinding2 bind(View rootView) {
    int id;
    // id is set before each lookup so that a missing card exits with its own ID; e.g. if card_3 is
    // absent, card_1 and card_2 are already bound and the exception names card_3.
    missingId: {
        id = R.id.card_1;
        View card1Binding = ViewBindings.findChildViewById(rootView, id);
        if (card1Binding == null) {
            break missingId;
        }
        VideoCardBinding viewvideoCardBinding = VideoCardBinding.bind(card1Binding);

        id = R.id.card_2;
        View card2Binding = ViewBindings.findChildViewById(rootView, id);
        if (card2Binding == null) {
            break missingId;
        }
        VideoCardBinding viewvideoCardBinding2 = VideoCardBinding.bind(card2Binding);

        id = R.id.card_3;
        View card3Binding = ViewBindings.findChildViewById(rootView, id);
        if (card3Binding == null) {
            break missingId;
        }
        VideoCardBinding viewvideoCardBinding3 = VideoCardBinding.bind(card3Binding);

        id = R.id.card_4;
        View card4Binding = ViewBindings.findChildViewById(rootView, id);
        if (card4Binding == null) {
            break missingId;
        }
        VideoCardBinding viewvideoCardBinding4 = VideoCardBinding.bind(card4Binding);

        // The root is cast rather than searched, so a root of another type raises
        // ClassCastException instead of the missing-view error.
        ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) rootView;

        return new ShimmerCardsBinding2((ShimmerFrameLayout) rootView, viewvideoCardBinding,
                viewvideoCardBinding2,
                viewvideoCardBinding3,
                viewvideoCardBinding4,
                shimmerLayout);
    }
    // getResourceName turns the stored ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
