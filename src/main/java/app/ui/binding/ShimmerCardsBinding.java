/*
 * Binds a shimmer placeholder layout rooted at a ShimmerFrameLayout whose four card children are
 * themselves bound: the first with CoverCardBinding and the other three with VideoCardBinding.
 * bind looks up each card by id and binds it at once. It therefore fails either here with the
 * card's id, or inside the nested bind with an id from within that card.
 * LiveSessionsLandingBinding uses it for its shimmer_layout_vertical view.
 */
package app.ui.binding;

import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.kautilya.reader.R;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShimmerCardsBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final CoverCardBinding card1;

  @NonNull
  public final VideoCardBinding card2;

  @NonNull
  public final VideoCardBinding card3;

  @NonNull
  public final VideoCardBinding card4;

  /**
   * The same object as the root that getRoot returns; bind casts the root into it.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  private ShimmerCardsBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull CoverCardBinding card1, @NonNull VideoCardBinding card2,
      @NonNull VideoCardBinding card3, @NonNull VideoCardBinding card4,
      @NonNull ShimmerFrameLayout shimmerLayout) {
    this.rootView = rootView;
    this.card1 = card1;
    this.card2 = card2;
    this.card3 = card3;
    this.card4 = card4;
    this.shimmerLayout = shimmerLayout;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerCardsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.card_1;
      View card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }
      // Each card is bound right after it is found, so a card missing an inner view throws before
      // later cards are looked up.
      CoverCardBinding binding_card1 = CoverCardBinding.bind(card1);

      id = R.id.card_2;
      View card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }
      VideoCardBinding binding_card2 = VideoCardBinding.bind(card2);

      id = R.id.card_3;
      View card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }
      VideoCardBinding binding_card3 = VideoCardBinding.bind(card3);

      id = R.id.card_4;
      View card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }
      VideoCardBinding binding_card4 = VideoCardBinding.bind(card4);

      // The root cast runs only after all four cards are bound, so a root of the wrong type
      // surfaces here.
      ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) rootView;

      return new ShimmerCardsBinding((ShimmerFrameLayout) rootView, binding_card1, binding_card2,
          binding_card3, binding_card4, shimmerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
