/*
 * Builds the members card binding, where the card is itself the root. mapBindings fills a
 * three-slot array: slot 0 is the MaterialCardView root, and slots 1 and 2 hold the list and the
 * divider as sViewsWithIds assigns them. Because the root is already a superclass field, no
 * separate root field is kept here.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MembersCardBindingImpl extends MembersCardBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.rv_members, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.divider, 2);
    }

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public MembersCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private MembersCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 goes to membersCard, and the divider from slot 2 comes first, matching the
        // superclass parameter order divider, membersCard, rvMembers.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // membersCard was set by the superclass constructor just above, so it is non-null here and
        // takes the place of the root layout field that other bindings keep.
        this.membersCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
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
