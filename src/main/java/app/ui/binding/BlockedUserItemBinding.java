/*
 * Data binding for a blocked-user list row that puts the row's image, name and unblock views into
 * the base class's fields. The public constructor collects the views with mapBindings and a static
 * id-to-slot table, and the private constructor casts each slot and tags the root. The layout
 * declares no variables or observed fields, so the dirty flag is the only state. invalidateAll
 * sets the flag, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.kautilya.reader.R;

public class BlockedUserItemBinding extends BlockedUserItemBindingBase {

    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 is the root, so
     * the mapped ids start at 1.
     */
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * Starts with all bits set; the constructor's invalidateAll then sets it to 1, and any
     * non-zero value means a rebind is pending.
     */
    private long dirtyFlags = -1L;
    private final LinearLayoutCompat rootLayout;

    static {
        viewIndexes.put(R.id.iv_user, 1);
        viewIndexes.put(R.id.txt_name, 2);
        viewIndexes.put(R.id.txt_unblock, 3);
    }

    public BlockedUserItemBinding(DataBindingComponent bindingComponent, View view) {
        // The count 4 sizes the bindings array: the root plus the three mapped views.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, viewIndexes));
    }

    private BlockedUserItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Local field count is 0 because the row observes nothing; the slots are cast in the base
        // constructor's parameter order.
        super(bindingComponent, view, 0,
                (AppCompatImageView)bindings[1]
                , (AppCompatTextView)bindings[2]
                , (AppCompatTextView)bindings[3]);
        // Slot 0 must hold the root view, since its tag is cleared here; setRootTag then links the
        // inflated view back to this binding.
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a binding pass only marks the row clean.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag is read under the same lock that invalidateAll and executeBindings write it
            // with, so the value read is never a stale one.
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
        // Sets the flag before scheduling, so a pass that runs right away already sees the row as
        // dirty.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables exist, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
