/*
 * Data binding for a layout whose only mapped view is its RelativeLayout root. The constructor
 * maps the root alone and passes it to the base class, which stores it in rootLayout. As with the
 * other bindings, a dirty flag set by invalidateAll and cleared by executeBindings is the only
 * state.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProgressLayoutBinding extends ProgressLayoutBindingBase {

    /**
     * Null because no child ids need slots; only the tagged root is collected.
     */
    private static final SparseIntArray viewIndexes = null;

    private long dirtyFlags = -1L;

    public ProgressLayoutBinding(DataBindingComponent bindingComponent, View view) {
        // The count 1 makes an array with just the root in slot 0.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, viewIndexes));
    }

    private ProgressLayoutBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (RelativeLayout)bindings[0]);
        // rootLayout is the base class field that super just set from slot 0, so it is usable here
        // only after the super call.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions to evaluate; a pass only marks the binding clean.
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

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist in this layout, so false is returned for every id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
