/*
 * Binds a message suggestions layout: a RecyclerView found by id is passed to
 * DialogMessageSuggestionsBinding, and the root LinearLayoutCompat is kept privately. mapBindings
 * fills two slots, the root at 0 and the list at 1. A single dirty flag records pending rebinds.
 * executeBindings only clears it, as there are no variables.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class MessageSuggestionsBindingImpl extends DialogMessageSuggestionsBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.rv_message_suggestions, 1);
    }
    private long dirtyFlags;
    private final androidx.appcompat.widget.LinearLayoutCompat suggestionsLayout;

    public MessageSuggestionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 2 covers index 0 and the one mapped id at index 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdIndexes));
    }
    private MessageSuggestionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.recyclerview.widget.RecyclerView) bindings[1]);
        this.dirtyFlags = -1L;
        this.suggestionsLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // The root's plain tag is cleared once mapBindings has read it. setRootTag then records
        // this binding on the root view.
        this.suggestionsLayout.setTag(null);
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
