/*
 * Binds the post-payment layout, rooted at a LinearLayoutCompat, to its two buttons and a text
 * view. inflate builds the view from activity_live_sessions_post_payment and passes it to bind.
 * bind checks the three ids in order and throws a NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PostPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton btnLoginEmailOtp;

  @NonNull
  public final MaterialButton btnLoginGoogle;

  @NonNull
  public final AppCompatTextView txtTermsAndPrivacy;

  private PostPaymentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton btnLoginEmailOtp, @NonNull MaterialButton btnLoginGoogle,
      @NonNull AppCompatTextView txtTermsAndPrivacy) {
    this.rootView = rootView;
    this.btnLoginEmailOtp = btnLoginEmailOtp;
    this.btnLoginGoogle = btnLoginGoogle;
    this.txtTermsAndPrivacy = txtTermsAndPrivacy;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_* attributes get no parent to build layout params from,
   * and the view is not attached.
   */
  @NonNull
  public static PostPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root is returned rather than the parent. Attaching is
    // done with addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_live_sessions_post_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostPaymentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_login_email_otp;
      MaterialButton btnLoginEmailOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginEmailOtp == null) {
        break missingId;
      }

      id = R.id.btn_login_google;
      MaterialButton btnLoginGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginGoogle == null) {
        break missingId;
      }

      id = R.id.txt_terms_and_privacy;
      AppCompatTextView txtTermsAndPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (txtTermsAndPrivacy == null) {
        break missingId;
      }

      // The root cast comes only after all three lookups, so a root of the wrong type shows up as
      // a ClassCastException only when the children exist.
      return new PostPaymentBinding((LinearLayoutCompat) rootView, btnLoginEmailOtp, btnLoginGoogle,
          txtTermsAndPrivacy);
    }
    // id is left at the failing lookup. For example, it holds btn_login_google when the email OTP
    // button was found but the Google button was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
