/*
 * Abstract data binding that holds a text input layout and its edit text as final fields. A
 * subclass sets them once through the protected constructor, which forwards its first three
 * arguments to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class TextInputFieldBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText edt;

  @NonNull
  public final TextInputLayout input;

  protected TextInputFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText edt, TextInputLayout input) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edt = edt;
    this.input = input;
  }
}
