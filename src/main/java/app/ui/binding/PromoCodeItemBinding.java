/*
 * View binding for a promo code row. inflate builds item_promo_code and passes its root to bind,
 * which looks up five text views in a fixed order. It either returns a binding holding all of them
 * or throws with the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galridex.kautilya.reader.R;

public final class PromoCodeItemBinding implements ViewBinding {

  /**
   * This is the root view itself, so bind requires the layout root to be a LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootLayout;

  @NonNull
  public final AppCompatTextView txtApply;

  @NonNull
  public final AppCompatTextView txtCoupanCode;

  @NonNull
  public final AppCompatTextView txtCoupanDiscount;

  @NonNull
  public final AppCompatTextView txtDescription;

  @NonNull
  public final AppCompatTextView txtRecommended;

  /**
   * Private, so instances come only from bind after each text view was found.
   */
  private PromoCodeItemBinding(@NonNull LinearLayoutCompat rootLayout,
      @NonNull AppCompatTextView txtApply, @NonNull AppCompatTextView txtCoupanCode,
      @NonNull AppCompatTextView txtCoupanDiscount, @NonNull AppCompatTextView txtDescription,
      @NonNull AppCompatTextView txtRecommended) {
    this.rootLayout = rootLayout;
    this.txtApply = txtApply;
    this.txtCoupanCode = txtCoupanCode;
    this.txtCoupanDiscount = txtCoupanDiscount;
    this.txtDescription = txtDescription;
    this.txtRecommended = txtRecommended;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PromoCodeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the view gets layout params from parent without being added.
    // The add below runs only for attachToParent, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_promo_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromoCodeItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Setting id before each lookup means a break leaves it naming the absent view. If
    // txt_description were missing, the apply, code and discount views would already be found and
    // the message would end in id/txt_description.
    missingId: {
      id = R.id.txt_apply;
      AppCompatTextView txtApply = ViewBindings.findChildViewById(rootView, id);
      if (txtApply == null) {
        break missingId;
      }

      id = R.id.txt_coupan_code;
      AppCompatTextView txtCoupanCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCoupanCode == null) {
        break missingId;
      }

      id = R.id.txt_coupan_discount;
      AppCompatTextView txtCoupanDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtCoupanDiscount == null) {
        break missingId;
      }

      id = R.id.txt_description;
      AppCompatTextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_recommended;
      AppCompatTextView txtRecommended = ViewBindings.findChildViewById(rootView, id);
      if (txtRecommended == null) {
        break missingId;
      }

      return new PromoCodeItemBinding((LinearLayoutCompat) rootView, txtApply, txtCoupanCode,
          txtCoupanDiscount, txtDescription, txtRecommended);
    }
    // getResourceName turns the integer id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
