/*
 * Builds the course detail binding from an inflated view tree and runs an empty binding cycle. The
 * public constructor asks ViewDataBinding.mapBindings to gather views into a ten-slot array, using
 * sViewsWithIds to give each view ID its slot, and the private constructor casts the slots into
 * the superclass fields. There are no variables or observed fields, so executeBindings only clears
 * dirtyFlags, which invalidateAll sets and hasPendingBindings reads under the same lock.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CourseDetailBindingImpl extends CourseDetailBinding  {

    /**
     * Maps each view ID to its slot in the bindings array; slot 0 is the root, so the values run
     * from 1 to 9 and the array size passed to mapBindings is 10.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.tool_bar, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_emoji, 2);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_title, 3);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_course_name, 4);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_description, 5);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_created_at, 6);
        sViewsWithIds.put(app.community.layouts.ViewIds.switch_notifications, 7);
        sViewsWithIds.put(app.community.layouts.ViewIds.tab_layout, 8);
        sViewsWithIds.put(app.community.layouts.ViewIds.view_pager, 9);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public CourseDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private CourseDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: switch_notifications is stored under slot 7, so bindings[7] is cast to
        // SwitchMaterial and passed as switchNotifications; a view of another type under that ID
        // throws ClassCastException here.
        super(bindingComponent, root, 0
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[7]
            , (com.google.android.material.tabs.TabLayout) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.viewpager.widget.ViewPager) bindings[9]
            );
        // Slot 0 holds the root, which has no entry in sViewsWithIds.
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of dirtyFlags with 1 and schedules a rebind, so
        // hasPendingBindings stays true until executeBindings has run once.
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
