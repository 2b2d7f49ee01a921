/*
 * Binds a layout whose three mapped slots hold a root RelativeLayout, a RecyclerView and a
 * LinearLayoutCompat. The last two go to RecentFilesBindingBase, and the root is kept privately. A
 * single dirty flag is set by invalidateAll and cleared by executeBindings, with no variables to
 * apply.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

public class RecentFilesBinding extends RecentFilesBindingBase  {

    private static final SparseIntArray viewIdToIndex;

    private final RelativeLayout rootLayout;

    private long dirtyFlags;

    public RecentFilesBinding(DataBindingComponent extraMessages, View root) {

        // Three slots: 0 for the root plus the two ids in viewIdToIndex.
        this(extraMessages, root, ViewDataBinding.mapBindings(extraMessages, root, 3, null, viewIdToIndex));

    }

    private RecentFilesBinding(final DataBindingComponent extraMessages, final View root, final Object[] bindings) {

        // ll_empty_state (slot 2) becomes linearContainer and rv_recent_files (slot 1) becomes
        // recyclerList. The argument order is the reverse of the slot order, so editing the
        // indices needs care.
        super(extraMessages, root, 0, LinearLayoutCompat.class.cast(bindings[2]), RecyclerView.class.cast(bindings[1]));

        this.dirtyFlags = -1L;

        // The cast throws if the inflated root is not a RelativeLayout.
        this.rootLayout = (RelativeLayout) bindings[0];

        this.rootLayout.setTag((Object) null);

        this.setRootTag(root);

        // Runs after every field is set, because it schedules a rebind.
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

            // True until executeBindings resets the flag to 0.
            return this.dirtyFlags != 0L;

        }

    }

    public void invalidateAll() {

        synchronized (this) {

            this.dirtyFlags = 1L;

        }

        this.requestRebind();

    }

    // view id -> index in the mapped bindings array
    static {

        viewIdToIndex = new SparseIntArray();

        RecentFilesBinding.viewIdToIndex.put(ViewIds.rv_recent_files, 1);

        RecentFilesBinding.viewIdToIndex.put(ViewIds.ll_empty_state, 2);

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
