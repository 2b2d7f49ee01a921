/*
 * Concrete data binding whose LinearLayoutCompat root holds a title text and a radio group. The
 * public constructor maps the tree into a three-slot array, and the private one casts slot 1 to
 * the title and slot 2 to the radio group for the base class. No variables are bound, so
 * dirtyFlags only tracks whether a rebind is pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.kautilya.reader.R;

public class RadioGroupBinding extends RadioGroupBindingBase {

// views
private static final SparseIntArray viewIndexMap = new SparseIntArray();
static {
    // Slot 0 belongs to the root container, so mapped IDs start at 1; the array size 3 passed to
    // mapBindings must cover the highest slot.
    viewIndexMap.put(R.id.txt_title_radio, 1);
    viewIndexMap.put(R.id.radio_group, 2);
}

private long dirtyFlags = -1L;

// views
public final LinearLayoutCompat container;
private RadioGroupBinding(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
    super(bindingComponent, root, 0
        , (RadioGroup) bindings[2]
        , (AppCompatTextView) bindings[1]
        );
    this.container = (LinearLayoutCompat) bindings[0];
    this.container.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
}
public RadioGroupBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIndexMap));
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
        dirtyFlags = 1;
    }
    requestRebind();
}

@Override
public boolean setVariable(int variableId, Object variable) {
    return false;
}

@Override
protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
}
}
