/*
 * Abstract data-binding base for a layout with a RadioGroup and a header text. It stores the two
 * views a subclass hands in and passes the component, root and local field count on to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class RadioGroupBindingBase extends ViewDataBinding {

  public final RadioGroup radioGroup;
  public final AppCompatTextView headerText;

  protected RadioGroupBindingBase(
      @NonNull final Object bindingComponent,
      @NonNull final View root,
      final int localFieldCount,
      final RadioGroup radioGroup,
      final AppCompatTextView headerText
  ) {
    super(bindingComponent, root, localFieldCount);
    this.radioGroup = radioGroup;
    this.headerText = headerText;
  }
}
