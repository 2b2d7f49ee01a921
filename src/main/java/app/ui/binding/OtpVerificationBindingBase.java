/*
 * Abstract holder for the views of an OTP verification screen: a country code picker, several text
 * inputs with their layouts, a clear button, a card, an OTP entry widget, a progress overlay, and
 * title, subtitle and footer text. Each view is passed to the constructor and stored once in a
 * public final field. Subclasses are responsible for looking up and casting every view; the
 * constructor stores what it receives without checking it, including nulls.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public abstract class OtpVerificationBindingBase extends ViewDataBinding {
    public final MaterialButton submitButton;
    public final CountryCodePicker countryCodePicker;
    /**
     * The first three inputs are TextInputEditText views, and each has a matching TextInputLayout
     * field below.
     */
    public final TextInputEditText firstInput;
    public final TextInputEditText secondInput;
    public final TextInputEditText thirdInput;
    /**
     * Unlike the other three inputs, this is a plain AppCompatEditText, and there is no
     * TextInputLayout field to go with it.
     */
    public final AppCompatEditText fourthInput;
    public final AppCompatImageButton clearButton;
    /**
     * These layouts wrap the first three inputs in the same order; their order matches the
     * constructor parameters, so swapping two arguments swaps the fields without any error.
     */
    public final TextInputLayout firstInputLayout;
    public final TextInputLayout secondInputLayout;
    public final TextInputLayout thirdInputLayout;
    public final LinearLayoutCompat inputContainer;
    public final MaterialCardView cardView;
    /**
     * A widget from an OTP-entry library, kept beside the plain inputs, so a subclass may fill
     * both.
     */
    public final OtpView otpView;
    /**
     * A nested binding for the progress overlay rather than a View, so its own fields are reached
     * through it; it may be null if a subclass passes none.
     */
    public final ProgressOverlayBinding progressLayout;
    public final AppCompatTextView titleView;
    public final AppCompatTextView subTitleView;
    public final AppCompatTextView footerView;

    protected OtpVerificationBindingBase(Object bindingComponent,
                                         View view,
                                         int localFieldCount,
                                         MaterialButton submitButton,
                                         CountryCodePicker countryCodePicker,
                                         TextInputEditText firstInput,
                                         TextInputEditText secondInput,
                                         TextInputEditText thirdInput,
                                         AppCompatEditText fourthInput,
                                         AppCompatImageButton clearButton,
                                         TextInputLayout firstInputLayout,
                                         TextInputLayout secondInputLayout,
                                         TextInputLayout thirdInputLayout,
                                         LinearLayoutCompat inputContainer,
                                         MaterialCardView cardView,
                                         OtpView otpView,
                                         ProgressOverlayBinding progressLayout,
                                         AppCompatTextView titleView,
                                         AppCompatTextView subTitleView,
                                         AppCompatTextView footerView) {
        // localFieldCount is the number of observable fields the subclass tracks; it goes straight
        // to ViewDataBinding.
        super(bindingComponent, view, localFieldCount);
        // Every assignment copies a parameter of the same name, so a field is null exactly when
        // its argument was null.
        this.submitButton = submitButton;
        this.countryCodePicker = countryCodePicker;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
        this.clearButton = clearButton;
        this.firstInputLayout = firstInputLayout;
        this.secondInputLayout = secondInputLayout;
        this.thirdInputLayout = thirdInputLayout;
        this.inputContainer = inputContainer;
        this.cardView = cardView;
        this.otpView = otpView;
        this.progressLayout = progressLayout;
        this.titleView = titleView;
        this.subTitleView = subTitleView;
        this.footerView = footerView;
    }
}
