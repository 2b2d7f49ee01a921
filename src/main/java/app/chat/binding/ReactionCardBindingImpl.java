/*
 * Binds the reaction card layout: four views found by id go to ReactionCardBinding, and the
 * RelativeLayout root is kept privately. mapBindings fills 5 slots: the root at 0, then the card,
 * add button, count text and more text at 1 to 4. One dirty flag tracks pending rebinds;
 * invalidateAll sets it and executeBindings clears it.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ReactionCardBindingImpl extends ReactionCardBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.card_reaction, 1);
        viewIdIndexes.put(ViewIds.ib_add_reaction, 2);
        viewIdIndexes.put(ViewIds.txt_reactions_count, 3);
        viewIdIndexes.put(ViewIds.txt_more, 4);
    }
    private long dirtyFlags;
    private final android.widget.RelativeLayout rootLayout;

    public ReactionCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdIndexes));
    }
    private ReactionCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's order: card from 1, add button from 2, more text from
        // 4, count text from 3.
        super(bindingComponent, root, 0, (com.google.android.material.card.MaterialCardView) bindings[1], (androidx.appcompat.widget.AppCompatImageView) bindings[2], (androidx.appcompat.widget.AppCompatTextView) bindings[4], (androidx.appcompat.widget.AppCompatTextView) bindings[3]);
        // Starts with all bits set. invalidateAll at the end leaves only bit 0x1, which still counts
        // as pending.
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
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        // This is called after the synchronized block, so the lock covers only the flag write.
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false marks every variable id as unused by this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This always returns false, so no field change ever triggers a rebind.
        return false;
    }
}
