/*
 * Holds the promo code sheet's views for a data binding subclass: the code input, the card around
 * it, the apply and clear buttons and the error text. The constructor only stores the views it is
 * handed, so each field is final, set once and shared with whatever subclass fills them.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Base for the promo codes sheet: the code input with its apply and clear buttons.
 */
public abstract class FragmentPromoCodesBinding extends ViewDataBinding {
  public final AppCompatImageButton clearButton;

  public final AppCompatEditText edtPromoCode;

  public final MaterialCardView promoCodeCard;

  public final AppCompatTextView applyButton;

  public final AppCompatTextView errorMessage;

  /**
   * Subclasses pass views already found in the inflated layout. The first three arguments go
   * unchanged to ViewDataBinding, which owns the binding component, the root and the count of
   * observed fields.
   */
  protected FragmentPromoCodesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton clearButton,
      AppCompatEditText edtPromoCode,
      MaterialCardView promoCodeCard,
      AppCompatTextView applyButton,
      AppCompatTextView errorMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearButton = clearButton;
    this.edtPromoCode = edtPromoCode;
    this.promoCodeCard = promoCodeCard;
    this.applyButton = applyButton;
    this.errorMessage = errorMessage;
  }
}
