/*
 * Binds a three-slot layout. The views at slots 1 and 2, mapped from tab_layout and view_pager,
 * become TabPagerBindingBase's RecyclerTabLayout and InfiniteViewPager. Slot 0 is cast to
 * LinearLayoutCompat and kept privately. The dirty flag is set by invalidateAll, cleared by
 * executeBindings and reported by hasPendingBindings, and no variables are accepted.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cc.cuichanghao.library.InfiniteViewPager;
import cc.cuichanghao.library.RecyclerTabLayout;

import app.community.layouts.ViewIds;

public class TabPagerBinding extends TabPagerBindingBase  {

    private static final SparseIntArray viewIdToIndex;

    private final LinearLayoutCompat tabRoot;

    private long dirtyFlags;

    public TabPagerBinding(DataBindingComponent extraMessages, View root) {

        // Three slots: the root at 0, plus tab_layout at 1 and view_pager at 2.
        this(extraMessages, root, ViewDataBinding.mapBindings(extraMessages, root, 3, null, viewIdToIndex));

    }

    private TabPagerBinding(final DataBindingComponent extraMessages, final View root, final Object[] bindings) {

        // If either view is of the wrong class, Class.cast throws ClassCastException during
        // construction; if one is missing, its field is left null.
        super(extraMessages, root, 0, RecyclerTabLayout.class.cast(bindings[1]), InfiniteViewPager.class.cast(bindings[2]));

        this.dirtyFlags = -1L;

        // Slot 0 is not in the id table and must be a LinearLayoutCompat.
        this.tabRoot = (LinearLayoutCompat) bindings[0];

        this.tabRoot.setTag((Object) null);

        this.setRootTag(root);

        // Must follow all field assignments, since it schedules a rebind.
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

            this.dirtyFlags = 1L;

        }

        this.requestRebind();

    }

    // view id -> index in the mapped bindings array
    static {

        viewIdToIndex = new SparseIntArray();

        TabPagerBinding.viewIdToIndex.put(ViewIds.tab_layout, 1);

        TabPagerBinding.viewIdToIndex.put(ViewIds.view_pager, 2);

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
