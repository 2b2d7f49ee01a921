/*
 * Holds the phone number field's views for a data binding subclass: a country code picker, the
 * number input and its title text. The constructor stores each view once and passes the remaining
 * arguments to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * Base for the phone number field: country code picker, number input and title.
 */
public abstract class GeneratedBindingBase extends ViewDataBinding {
  public final CountryCodePicker ccp;

  public final AppCompatEditText edtPhoneNumber;

  public final AppCompatTextView txtTitlePhone;

  /**
   * The picker and the input are kept as separate fields, so a caller must read the country code
   * from ccp and the digits from edtPhoneNumber itself.
   */
  protected GeneratedBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CountryCodePicker ccp,
      AppCompatEditText edtPhoneNumber,
      AppCompatTextView txtTitlePhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ccp = ccp;
    this.edtPhoneNumber = edtPhoneNumber;
    this.txtTitlePhone = txtTitlePhone;
  }
}
