/*
 * Builds the members binding from an inflated tree whose root is a RelativeLayout. mapBindings
 * fills a three-slot array, with the root in slot 0 and the empty-state layout and the list in
 * slots 1 and 2 as sViewsWithIds assigns them. The private constructor casts these slots into the
 * MembersBinding fields. The binding holds no variables, so each bind pass only clears dirtyFlags.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MembersBindingImpl extends MembersBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.ll_empty_state, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.rv_members, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public MembersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private MembersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // A layout root of any other type fails this cast with ClassCastException.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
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
