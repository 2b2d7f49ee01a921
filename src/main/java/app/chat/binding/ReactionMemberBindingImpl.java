/*
 * Binds the reaction member row: five views found by id go to ReactionMemberBinding, and the root
 * LinearLayoutCompat is kept privately. mapBindings fills a 6-slot array: the root at 0, then the
 * picture card, user image, initials, emoji and name at 1 to 5. The constructor ends with
 * invalidateAll, so a rebind is pending until executeBindings clears dirtyFlags.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ReactionMemberBindingImpl extends ReactionMemberBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.card_user_pic, 1);
        viewIdIndexes.put(ViewIds.iv_user, 2);
        viewIdIndexes.put(ViewIds.txt_initials, 3);
        viewIdIndexes.put(ViewIds.emoji_text, 4);
        viewIdIndexes.put(ViewIds.txt_name, 5);
    }
    private long dirtyFlags;
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    public ReactionMemberBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 6 is one past the highest table index, 5; with fewer slots, index 5 would not fit.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdIndexes));
    }
    private ReactionMemberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's order: card from 1, emoji from 4, image from 2, initials
        // from 3, name from 5.
        super(bindingComponent, root, 0, (com.google.android.material.card.MaterialCardView) bindings[1], (androidx.appcompat.widget.AppCompatTextView) bindings[4], (androidx.appcompat.widget.AppCompatImageView) bindings[2], (androidx.appcompat.widget.AppCompatTextView) bindings[3], (androidx.appcompat.widget.AppCompatTextView) bindings[5]);
        // -1 marks every bit dirty until invalidateAll below narrows it to the single bit.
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
        synchronized (this) {
            // Example: after construction this is true, with the flag at 0x1. After
            // executeBindings it is false until invalidateAll runs again.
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
