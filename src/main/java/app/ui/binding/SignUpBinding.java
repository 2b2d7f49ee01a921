/*
 * Data binding for a sign-up form: name, email, password and referral inputs with their layouts, a
 * marketing consent checkbox, a back button, a get-started button and an optional progress
 * overlay. The public constructor maps twelve ids into a thirteen-slot array. The private
 * constructor casts each slot into the FormBinding constructor and wraps the progress slot in its
 * own binding. Binding state is a dirty flag only, because no variables or observed fields exist.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galridex.kautilya.reader.R;

public class SignUpBinding extends FormBinding {

    /**
     * Id-to-slot table for mapBindings; slot 0 is the RelativeLayout root, and slots 1 to 12 are
     * the mapped views.
     */
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * All bits set at first; invalidateAll in the constructor sets it to 1, and any non-zero value
     * counts as pending.
     */
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        viewIndexes.put(R.id.rl_progress, 1);
        viewIndexes.put(R.id.ib_back, 2);
        viewIndexes.put(R.id.input_layout_name, 3);
        viewIndexes.put(R.id.edt_name, 4);
        viewIndexes.put(R.id.input_layout_email, 5);
        viewIndexes.put(R.id.edt_email, 6);
        viewIndexes.put(R.id.input_layout_password, 7);
        viewIndexes.put(R.id.edt_password, 8);
        viewIndexes.put(R.id.input_layout_referral, 9);
        viewIndexes.put(R.id.edt_referral_code, 10);
        viewIndexes.put(R.id.cb_marketing_consent, 11);
        viewIndexes.put(R.id.btn_get_started, 12);
    }

    public SignUpBinding(DataBindingComponent bindingComponent, View view) {
        // The count 13 is the root plus the twelve mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 13, null, viewIndexes));
    }

    private SignUpBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Arguments follow the FormBinding constructor's order, not slot order: the button (slot
        // 12) and the checkbox (slot 11) come first. The inputs then go email, name, password,
        // referral (slots 6, 4, 8, 10), and their layouts follow the same order (slots 5, 3, 7,
        // 9). If rl_progress is absent, null is passed instead of a ProgressOverlayBinding.
        super(bindingComponent, view, 0,
                (MaterialButton)bindings[12]
                , (AppCompatCheckBox)bindings[11]
                , (TextInputEditText)bindings[6]
                , (TextInputEditText)bindings[4]
                , (TextInputEditText)bindings[8]
                , (TextInputEditText)bindings[10]
                , (AppCompatImageButton)bindings[2]
                , (TextInputLayout)bindings[5]
                , (TextInputLayout)bindings[3]
                , (TextInputLayout)bindings[7]
                , (TextInputLayout)bindings[9]
                , bindings[1] != null ? ProgressOverlayBinding.bind((View) bindings[1]) : null);
        // Slot 0 is the root; its tag is cleared before setRootTag links the view to this binding.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Runs after all fields are set, so the first scheduled pass finds the binding fully
        // built.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // No expressions to evaluate, so a pass only clears the flag.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock as the writes, so a call right after invalidateAll sees the
            // binding as dirty.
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
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }
}
