/*
 * Builds the viewer binding from an inflated tree with a RelativeLayout root. mapBindings fills a
 * ten-slot array, with the root in slot 0 and nine views in slots 1 to 9 as sViewsWithIds assigns
 * them, and the private constructor casts each slot into the field the superclass expects. No
 * variables or observed fields exist, so executeBindings only clears dirtyFlags, which
 * invalidateAll sets and hasPendingBindings reads under the same lock.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewerBindingImpl extends ViewerBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.ll_top, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.ib_back, 2);
        sViewsWithIds.put(app.community.layouts.ViewIds.iv_user, 3);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_initials, 4);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_name, 5);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_time, 6);
        sViewsWithIds.put(app.community.layouts.ViewIds.viewPagerMain, 7);
        // ib_prev and ib_next take the last two slots, after the view pager, so their slot numbers
        // do not follow the superclass parameter order.
        sViewsWithIds.put(app.community.layouts.ViewIds.ib_prev, 8);
        sViewsWithIds.put(app.community.layouts.ViewIds.ib_next, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public ViewerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private ViewerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: the superclass order is ibBack, ibNext, ibPrev, so slots 2, 9 and 8 are passed
        // in that order; passing 8 before 9 would swap the next and previous buttons without any
        // compile error.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.viewpager.widget.ViewPager) bindings[7]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass; until it runs, hasPendingBindings returns true.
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
