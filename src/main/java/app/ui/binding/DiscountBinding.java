/*
 * Concrete data binding over a RelativeLayout root: the public constructor maps the view tree into
 * a four-slot array using viewIndexMap, and the private constructor casts those slots into the
 * base class fields. No variables or observable fields are bound, so the dirty-flag cycle only
 * marks and clears a pending state.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

public class DiscountBinding extends DiscountBaseBinding {

// views
private static final SparseIntArray viewIndexMap = new SparseIntArray();
static {
    // Slot 0 holds the root layout, so IDs map to slots 1 to 3; e.g. btn_continue lands in
    // bindings[3] and becomes continueButton, and the array size 4 passed to mapBindings covers
    // the highest slot.
    viewIndexMap.put(R.id.txt_cha_ching, 1);
    viewIndexMap.put(R.id.txt_discount, 2);
    viewIndexMap.put(R.id.btn_continue, 3);
}

private long dirtyFlags = -1L;

// views
public final RelativeLayout rootLayout;
private DiscountBinding(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialButton) bindings[3]
        , (AppCompatTextView) bindings[1]
        , (AppCompatTextView) bindings[2]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
}
public DiscountBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIndexMap));
}
@Override
protected void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0;
    }
}

@Override
public boolean hasPendingBindings() {
    synchronized(this) {
        return dirtyFlags != 0;
    }
}


/**
 * Sets the flag while holding the lock, then calls requestRebind() after releasing it.
 */
public void invalidateAll() {
    synchronized(this) {
        // Sets the pending flag; hasPendingBindings returns true until executeBindings resets it
        // to 0.
        dirtyFlags = 1;
    }
    requestRebind();
}

@Override
public boolean setVariable(int variableId, Object variable) {
    // No variable IDs are accepted, so every call reports the variable as not handled.
    return false;
}

@Override
protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
}
}
