/*
 * Binds one placeholder card of a loading list: a LinearLayout root holding a MaterialCardView.
 * There is no inflate here; a parent binding finds each included card's root and calls bind on it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * One placeholder card of a loading list.
 */
public final class ShimmerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  private ShimmerItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card) {
    this.rootView = rootView;
    this.card = card;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This one lookup decides the failure: a root without R.id.root_card throws NullPointerException
   * naming that id.
   */
  @NonNull
  public static ShimmerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.root_card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, which is the root type each included card must have.
      return new ShimmerItemBinding((LinearLayout) rootView, card);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
