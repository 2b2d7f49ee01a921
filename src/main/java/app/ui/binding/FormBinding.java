/*
 * Abstract data-binding base for a form with name, email, password and phone inputs, their text
 * input layouts, an agreement checkbox, a clear button, a submit button and a nested toolbar
 * binding. Subclasses pass the views they find to the constructor. The constructor stores each one
 * in a public final field after the ViewDataBinding base is set up.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FormBinding extends ViewDataBinding {
  public final AppCompatCheckBox agreeCheckBox;

  public final MaterialButton btnSubmit;

  public final AppCompatImageButton buttonClear;

  public final TextInputLayout confirmPasswordLayout;

  public final TextInputEditText editEmail;

  public final TextInputEditText editName;

  public final TextInputEditText editPassword;

  public final TextInputEditText editPhone;

  public final TextInputLayout emailLayout;

  public final TextInputLayout passwordLayout;

  public final TextInputLayout phoneLayout;

  public final ProgressOverlayBinding toolbar;

  /**
   * The parameter order differs from the field order: btnSubmit comes before agreeCheckBox, and
   * the four edit fields come before buttonClear and the layouts. Fields are assigned by name, so
   * a subclass must follow this parameter list. Swapped arguments of the same type, such as
   * editEmail and editName, still compile but bind the wrong views.
   */
  protected FormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnSubmit, AppCompatCheckBox agreeCheckBox,
      TextInputEditText editEmail, TextInputEditText editName,
      TextInputEditText editPassword, TextInputEditText editPhone,
      AppCompatImageButton buttonClear,
      TextInputLayout confirmPasswordLayout, TextInputLayout emailLayout,
      TextInputLayout passwordLayout, TextInputLayout phoneLayout,
      ProgressOverlayBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeCheckBox = agreeCheckBox;
    this.btnSubmit = btnSubmit;
    this.buttonClear = buttonClear;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.editEmail = editEmail;
    this.editName = editName;
    this.editPassword = editPassword;
    this.editPhone = editPhone;
    this.emailLayout = emailLayout;
    this.passwordLayout = passwordLayout;
    this.phoneLayout = phoneLayout;
    // toolbar is stored as a binding object rather than a View, so its views are reached through
    // that binding.
    this.toolbar = toolbar;
  }
}
