/*
 * Holds five dialog views, a submit button, a top icon and cancel, description and title texts, as
 * public final fields that a concrete binding fills once through the protected constructor, which
 * hands its first three arguments straight to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class BaseDialogBinding extends ViewDataBinding {

  public final MaterialButton btnSubmit;

  public final AppCompatImageView icIconTop;

  public final AppCompatTextView txtCancel;

  public final AppCompatTextView txtDescription;

  public final AppCompatTextView txtTitle;

  /**
   * Subclasses such as ConfirmDialogBinding pass views taken from their mapBindings array.
   */
  protected BaseDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnSubmit, AppCompatImageView icIconTop, AppCompatTextView txtCancel,
      AppCompatTextView txtDescription, AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.icIconTop = icIconTop;
    this.txtCancel = txtCancel;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }
}
