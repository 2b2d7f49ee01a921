/*
 * Maps the channel entity row's views into the parent's fields and tracks whether a rebind is
 * pending with one flag word. mapBindings fills a 4-slot array: the root at 0, then the unread
 * icon, entity text and arrow at 1, 2 and 3, as the static table sets. The layout has no variables
 * or observed fields, so setVariable and onFieldChange always return false and executeBindings
 * only clears the flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ChannelEntityBindingImpl extends ChannelEntityBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.ic_unread, 1);
        viewIdIndexes.put(ViewIds.txt_entity, 2);
        viewIdIndexes.put(ViewIds.iv_arrow, 3);
    }
    private long dirtyFlags;
    private final android.widget.RelativeLayout rootLayout;

    public ChannelEntityBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdIndexes));
    }
    private ChannelEntityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not index order: index 1 is the unread
        // icon, 3 the arrow and 2 the text.
        super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatImageView) bindings[1], (androidx.appcompat.widget.AppCompatImageView) bindings[3], (androidx.appcompat.widget.AppCompatTextView) bindings[2]);
        this.dirtyFlags = -1L;
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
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
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }
    /**
     * Setting 0x1 and then requesting a rebind makes hasPendingBindings true until executeBindings
     * resets the flag to 0.
     */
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
