/*
 * Binds the channels screen: the RecyclerView and frame container are found by id and handed to
 * ChannelsBinding, and a dirty flag tracks whether a rebind is due. The static table puts the list
 * at slot 1 and the container at slot 2 of a 3-slot array whose slot 0 is the root. No variables
 * or observed fields exist, so executeBindings just resets the flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ChannelsBindingImpl extends ChannelsBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.rv_channels, 1);
        viewIdIndexes.put(ViewIds.frame_container, 2);
    }
    private long dirtyFlags;
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    public ChannelsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIdIndexes));
    }
    private ChannelsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes first because the parent takes the container before the list.
        super(bindingComponent, root, 0, (android.widget.FrameLayout) bindings[2], (androidx.recyclerview.widget.RecyclerView) bindings[1]);
        // All bits stay set until invalidateAll narrows them to 0x1. Either way, hasPendingBindings is
        // true.
        this.dirtyFlags = -1L;
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Example: right after construction the flag is 0x1, so this returns true. After
        // executeBindings the flag is 0 and this returns false.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
