/*
 * Abstract data-binding base holding a layout's action button and check box; a subclass supplies
 * those views, and the binding component, root and local field count go straight to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class CheckableButtonBaseBinding extends ViewDataBinding {

public final MaterialButton actionButton;

public final AppCompatCheckBox checkBox;

protected CheckableButtonBaseBinding(Object bindingComponent, View root,
        int localFieldCount, MaterialButton actionButton,
        AppCompatCheckBox checkBox) {
    super(bindingComponent, root, localFieldCount);
    this.actionButton = actionButton;
    this.checkBox = checkBox;
}
}
