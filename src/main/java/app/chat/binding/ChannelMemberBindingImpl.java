/*
 * Builds the channel member row binding from an inflated root and tracks pending rebinds with a
 * dirty flag. The static table places the user image at slot 1 and the name text at slot 2, and
 * mapBindings returns a 3-slot array with the root at slot 0. Because nothing is bound, a rebind
 * only resets dirtyFlags.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ChannelMemberBindingImpl extends ChannelMemberBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.iv_user, 1);
        viewIdIndexes.put(ViewIds.txt_name, 2);
    }
    private long dirtyFlags;
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    public ChannelMemberBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 3 is one past the highest mapped index, which is 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIdIndexes));
    }
    private ChannelMemberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatImageView) bindings[1], (androidx.appcompat.widget.AppCompatTextView) bindings[2]);
        this.dirtyFlags = -1L;
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting the flag to 0 is what makes hasPendingBindings return false after a rebind
            // has run.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the library that this layout uses no variable with that id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
