/*
 * Binds the shimmering placeholder list: a ShimmerFrameLayout whose four included cards are each
 * bound as a ShimmerItemBinding. bind finds card_1 to card_4 under the root in order and binds
 * each one in turn. A missing card stops the process with a NullPointerException naming that
 * card's id. A card that is present but lacks its own inner card view fails inside
 * ShimmerItemBinding.bind instead.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.kautilya.reader.R;

/**
 * Four placeholder cards that shimmer while a list loads.
 */
public final class ShimmerItemsBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final ShimmerItemBinding item1;

  @NonNull
  public final ShimmerItemBinding item2;

  @NonNull
  public final ShimmerItemBinding item3;

  @NonNull
  public final ShimmerItemBinding item4;

  private ShimmerItemsBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerItemBinding item1, @NonNull ShimmerItemBinding item2,
      @NonNull ShimmerItemBinding item3, @NonNull ShimmerItemBinding item4) {
    this.rootView = rootView;
    this.item1 = item1;
    this.item2 = item2;
    this.item3 = item3;
    this.item4 = item4;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Each card is bound right after it is found, so a card whose inner view is missing throws
   * before the later cards are even looked up.
   */
  @NonNull
  public static ShimmerItemsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card_1;
      View item1 = ViewBindings.findChildViewById(rootView, id);
      if (item1 == null) {
        break missingId;
      }
      // The nested bind reports its own missing id, R.id.root_card, not this block's card id.
      ShimmerItemBinding binding_item1 = ShimmerItemBinding.bind(item1);

      id = R.id.card_2;
      View item2 = ViewBindings.findChildViewById(rootView, id);
      if (item2 == null) {
        break missingId;
      }
      ShimmerItemBinding binding_item2 = ShimmerItemBinding.bind(item2);

      id = R.id.card_3;
      View item3 = ViewBindings.findChildViewById(rootView, id);
      if (item3 == null) {
        break missingId;
      }
      ShimmerItemBinding binding_item3 = ShimmerItemBinding.bind(item3);

      id = R.id.card_4;
      View item4 = ViewBindings.findChildViewById(rootView, id);
      if (item4 == null) {
        break missingId;
      }
      ShimmerItemBinding binding_item4 = ShimmerItemBinding.bind(item4);

      // The root must be a ShimmerFrameLayout, or the cast fails.
      return new ShimmerItemsBinding((ShimmerFrameLayout) rootView, binding_item1, binding_item2,
          binding_item3, binding_item4);
    }
    // Reached only when one of card_1 to card_4 is absent; id then holds that card's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
