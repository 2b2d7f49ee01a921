/*
 * Wraps the fragment_account_deleted layout in a holder with typed references to its top icon,
 * cancel text and description views. inflate builds the view tree and hands it to bind. bind looks
 * up each required child by ID and constructs the holder only after all of them are found, so a
 * returned holder never has a null view field. getRoot gives back the RelativeLayout that bind was
 * given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AccountDeletedBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final AppCompatImageView icIconTop;

  public final AppCompatTextView txtCancel;

  public final AppCompatTextView txtDescription;

  private AccountDeletedBinding(RelativeLayout rootView,
      AppCompatImageView icIconTop, AppCompatTextView txtCancel,
      AppCompatTextView txtDescription) {
    this.rootView = rootView;
    this.icIconTop = icIconTop;
    this.txtCancel = txtCancel;
    this.txtDescription = txtDescription;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passing false to the inflater lets parent supply layout params without attaching the view. The
   * view is then added by hand, so bind always receives the layout root rather than the parent.
   * With attachToParent true and a null parent, addView throws a NullPointerException.
   */
  public static AccountDeletedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_account_deleted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds the three children in order and stops at the first one that is missing. For example, if
   * txt_cancel is absent, id still holds R.id.txt_cancel when the block is left, so the exception
   * names that ID and txt_description is never searched.
   */
  public static AccountDeletedBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.ic_icon_top;
      AppCompatImageView icIconTop = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.ic_icon_top);
      if (icIconTop == null) {
        break missingId;
      }

      id = R.id.txt_cancel;
      AppCompatTextView txtCancel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txt_cancel);
      if (txtCancel == null) {
        break missingId;
      }

      id = R.id.txt_description;
      AppCompatTextView txtDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txt_description);
      if (txtDescription == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed. A root that is not a RelativeLayout
      // therefore fails here with ClassCastException, not with the missing-view error.
      return new AccountDeletedBinding((RelativeLayout) rootView, icIconTop, txtCancel,
          txtDescription);
    }
    // getResourceName turns the int ID into its package:id/name form. It is called only on the
    // failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
