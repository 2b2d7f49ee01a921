/*
 * Abstract holder for the form's views: the country code picker, the name, email and phone inputs,
 * and the state container, input and its layout. The constructor stores each view it receives in a
 * public final field, and subclasses do the lookup and casting.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public abstract class PhoneStateBindingBase extends ViewDataBinding {
    /**
     * Country code selector from a library widget; it sits beside phoneNumberInput, and neither
     * one is combined with the other here.
     */
    public final CountryCodePicker countryCodePicker;
    public final AppCompatEditText emailInput;
    public final AppCompatEditText nameInput;
    public final AppCompatEditText phoneNumberInput;
    public final LinearLayoutCompat stateLayout;
    /**
     * The state entry is an auto-complete text view, so it can offer suggestions; stateInputLayout
     * wraps it.
     */
    public final AppCompatAutoCompleteTextView stateInput;
    public final TextInputLayout stateInputLayout;

    protected PhoneStateBindingBase(Object bindingComponent,
                                    View view,
                                    int localFieldCount,
                                    CountryCodePicker countryCodePicker,
                                    AppCompatEditText emailInput,
                                    AppCompatEditText nameInput,
                                    AppCompatEditText phoneNumberInput,
                                    LinearLayoutCompat stateLayout,
                                    AppCompatAutoCompleteTextView stateInput,
                                    TextInputLayout stateInputLayout) {
        // localFieldCount goes straight to ViewDataBinding; the shown subclass passes 0 because
        // nothing is observed.
        super(bindingComponent, view, localFieldCount);
        // Fields are assigned from matching parameters; argument order matters because three
        // parameters share the AppCompatEditText type.
        this.countryCodePicker = countryCodePicker;
        this.emailInput = emailInput;
        this.nameInput = nameInput;
        this.phoneNumberInput = phoneNumberInput;
        this.stateLayout = stateLayout;
        this.stateInput = stateInput;
        this.stateInputLayout = stateInputLayout;
    }
}
