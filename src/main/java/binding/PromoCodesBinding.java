/*
 * Binds the promo codes layout: the root plus a card, a code field, an apply label, a clear button
 * and an invalid-code message, with the five views handed to the superclass. The public
 * constructor maps six slots; the private one passes the views in the superclass's order, clears
 * the root's tag and invalidates so a first pass is scheduled. With no variables, a pass only
 * clears the dirty flag.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.FragmentPromoCodesBinding;

import com.galridex.kautilya.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binding for the promo codes sheet.
 */
public class PromoCodesBinding extends FragmentPromoCodesBinding {

  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(R.id.promocode_layout, 1);
    viewIdIndexes.put(R.id.edt_promo_code, 2);
    viewIdIndexes.put(R.id.txt_apply, 3);
    viewIdIndexes.put(R.id.ib_clear_code, 4);
    // Slots 1 to 5 in the order card, field, apply, clear, message; slot 0 is the root.
    viewIdIndexes.put(R.id.txt_invalid_promo_code, 5);
  }

  private long dirtyFlags = -1L;

  public PromoCodesBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root and five views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdIndexes));
  }

  private PromoCodesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The superclass order is clear button (slot 4), field (slot 2), card (slot 1), apply (slot
    // 3), invalid message (slot 5).
    super(bindingComponent, root, 0
        , (AppCompatImageButton) bindings[4]
        , (AppCompatEditText) bindings[2]
        , (MaterialCardView) bindings[1]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[5]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // A pass only marks the binding clean.
      dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Every variable id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
