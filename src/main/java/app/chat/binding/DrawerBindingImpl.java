/*
 * Builds the drawer binding. mapBindings fills a three-slot array with the root layout in slot 0
 * and, through sViewsWithIds, the close button in slot 1 and the expandable list in slot 2; the
 * private constructor casts these into the DrawerBinding fields. No variables are accepted, so the
 * binding cycle only moves dirtyFlags from pending to zero.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DrawerBindingImpl extends DrawerBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.ib_close_drawer, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.rv_entities, 2);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public DrawerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private DrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the superclass constructor, button first and then
        // ExpandableRecyclerView; a view of another type under either ID fails here with
        // ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
            , (pokercc.android.expandablerecyclerview.ExpandableRecyclerView) bindings[2]
            );
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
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
        // Setting a bit, rather than clearing it, marks work as pending; executeBindings is the
        // only place that resets it to zero.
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
