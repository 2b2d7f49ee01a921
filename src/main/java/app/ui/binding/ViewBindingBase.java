/*
 * Abstract data-binding base that adds no views of its own and passes its three arguments straight
 * to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ViewBindingBase extends ViewDataBinding {

  protected ViewBindingBase(
      @NonNull final Object bindingComponent,
      @NonNull final View root,
      final int localFieldCount
  ) {
    super(bindingComponent, root, localFieldCount);
  }
}
