/*
 * Abstract data-binding base for a layout with a continue button, a cha-ching text and a discount
 * text; DiscountBinding passes in the views it mapped by ID, and the other arguments go unchanged
 * to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class DiscountBaseBinding extends ViewDataBinding {

public final MaterialButton continueButton;

public final AppCompatTextView chaChingText;

public final AppCompatTextView discountText;

protected DiscountBaseBinding(Object bindingComponent, View root,
        int localFieldCount, MaterialButton continueButton,
        AppCompatTextView chaChingText, AppCompatTextView discountText) {
    super(bindingComponent, root, localFieldCount);
    this.continueButton = continueButton;
    this.chaChingText = chaChingText;
    this.discountText = discountText;
}
}
