/*
 * Data binding for a form that collects name, email, phone number with a country code picker, and
 * a state field inside a text-input layout. The public constructor maps the seven ids into an
 * eight-slot array. The private constructor casts each slot into the base class fields and tags
 * the root. There are no variables or observed fields, so the only state is a dirty flag that
 * invalidateAll sets and executeBindings clears.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.galridex.kautilya.reader.R;

public class PhoneStateBinding extends PhoneStateBindingBase {

    /**
     * Id-to-slot table; slot 0 is reserved for the root layout, so the ids use slots 1 to 7.
     */
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * All bits set at first; invalidateAll in the constructor sets it to 1, and a non-zero value
     * means a pass is pending.
     */
    private long dirtyFlags = -1L;
    private final LinearLayoutCompat rootLayout;

    static {
        viewIndexes.put(R.id.edt_name, 1);
        viewIndexes.put(R.id.edt_email, 2);
        viewIndexes.put(R.id.ccp, 3);
        viewIndexes.put(R.id.edt_phone_number, 4);
        viewIndexes.put(R.id.ll_state, 5);
        viewIndexes.put(R.id.textInputLayout, 6);
        viewIndexes.put(R.id.state_actv, 7);
    }

    public PhoneStateBinding(DataBindingComponent bindingComponent, View view) {
        // The count 8 is the root plus the seven mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, null, viewIndexes));
    }

    private PhoneStateBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots follow the base constructor's order: ccp (slot 3) first, then email (slot 2)
        // before name (slot 1), and finally state_actv (slot 7) before textInputLayout (slot 6).
        // Each slot must hold the cast type or construction throws ClassCastException.
        super(bindingComponent, view, 0,
                (CountryCodePicker)bindings[3]
                , (AppCompatEditText)bindings[2]
                , (AppCompatEditText)bindings[1]
                , (AppCompatEditText)bindings[4]
                , (LinearLayoutCompat)bindings[5]
                , (AppCompatAutoCompleteTextView)bindings[7]
                , (TextInputLayout)bindings[6]);
        // Slot 0 is the root; clearing its tag and calling setRootTag links the view to this
        // binding.
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // No expressions to evaluate; a pass only clears the flag.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock as the writes, so a call right after invalidateAll returns
        // true.
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // The flag is set before scheduling so the scheduled pass sees the binding as dirty.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
