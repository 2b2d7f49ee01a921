/*
 * Data binding for the onboarding screen that collects its title, subtitle, main and bottom
 * containers, submit button, skip text and an optional progress overlay. The public constructor
 * maps the views by id into an eight-slot array. The private one casts the slots into the base
 * class and wraps the progress slot in a ProgressOverlayBinding. With no variables or observed
 * fields, binding state is a single dirty flag that invalidateAll sets and executeBindings clears.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;

public class OnboardingBinding extends OnboardingBindingBase {

    /**
     * Id-to-slot table for mapBindings; slot 0 is the RelativeLayout root, and slots 1 to 7 are
     * the mapped views.
     */
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * All bits set at first; the constructor's invalidateAll replaces this with 1, and any
     * non-zero value counts as pending.
     */
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        viewIndexes.put(R.id.rl_progress, 1);
        viewIndexes.put(R.id.txt_title, 2);
        viewIndexes.put(R.id.txt_sub_title, 3);
        viewIndexes.put(R.id.ll_main, 4);
        viewIndexes.put(R.id.ll_bottom, 5);
        viewIndexes.put(R.id.btn_submit, 6);
        viewIndexes.put(R.id.txt_skip, 7);
    }

    public OnboardingBinding(DataBindingComponent bindingComponent, View view) {
        // The count 8 covers the root plus the seven mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, null, viewIndexes));
    }

    private OnboardingBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots are passed in the base constructor's order, not in slot order: slot 6 (btn_submit)
        // comes first and slot 2 (txt_title) last. The rl_progress slot is wrapped only when
        // found, so progressLayout is null if the layout lacks it.
        super(bindingComponent, view, 0,
                (MaterialButton)bindings[6]
                , (LinearLayoutCompat)bindings[5]
                , (LinearLayoutCompat)bindings[4]
                , bindings[1] != null ? ProgressOverlayBinding.bind((View) bindings[1]) : null
                , (AppCompatTextView)bindings[7]
                , (AppCompatTextView)bindings[3]
                , (AppCompatTextView)bindings[2]);
        // Slot 0 is the root; its tag is cleared before setRootTag ties the view to this binding.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // No expressions to evaluate; a pass only marks the binding clean.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the binding dirty under the lock, then asks the framework to schedule a binding pass.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
