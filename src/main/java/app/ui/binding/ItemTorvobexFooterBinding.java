/*
 * View binding for a footer row. inflate builds the layout and passes its root to bind, which
 * looks up the button, the image and the text in that order. It builds the binding only when all
 * three are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

/**
 * View binding for item_torvobex_footer. The button, the image and the text are all required.
 */
public final class ItemTorvobexFooterBinding implements ViewBinding {

  /**
   * This is the root itself, returned by getRoot. bind gets it by casting the view it was given,
   * so the root must be a LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootLayout;

  @NonNull
  public final MaterialButton btnLaunchGraphy;

  @NonNull
  public final AppCompatImageView imgProfilePic;

  @NonNull
  public final AppCompatTextView trustText;

  private ItemTorvobexFooterBinding(@NonNull LinearLayoutCompat rootLayout,
      @NonNull MaterialButton btnLaunchGraphy, @NonNull AppCompatImageView imgProfilePic,
      @NonNull AppCompatTextView trustText) {
    this.rootLayout = rootLayout;
    this.btnLaunchGraphy = btnLaunchGraphy;
    this.imgProfilePic = imgProfilePic;
    this.trustText = trustText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemTorvobexFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params. The view is added below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_torvobex_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTorvobexFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before the lookup, so a break leaves id at the absent view. For example,
    // if trust_text is missing, the button and image are found first and the message ends with
    // id/trust_text.
    missingId: {
      id = R.id.btn_launch_graphy;
      MaterialButton btnLaunchGraphy = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchGraphy == null) {
        break missingId;
      }

      id = R.id.img_profile_pic;
      AppCompatImageView imgProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (imgProfilePic == null) {
        break missingId;
      }

      id = R.id.trust_text;
      AppCompatTextView trustText = ViewBindings.findChildViewById(rootView, id);
      if (trustText == null) {
        break missingId;
      }

      return new ItemTorvobexFooterBinding((LinearLayoutCompat) rootView, btnLaunchGraphy,
          imgProfilePic, trustText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
