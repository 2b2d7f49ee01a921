/*
 * Builds the file item binding from an inflated tree whose root is a LinearLayoutCompat.
 * mapBindings fills a five-slot array, with the root in slot 0 and the image, icon, title and time
 * views in slots 1 to 4 as sViewsWithIds assigns them. The private constructor then casts those
 * slots into the FileItemBinding fields. Because there are no variables, each binding pass only
 * clears dirtyFlags.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FileItemBindingImpl extends FileItemBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 4 follow the order of these put calls, not the order of the superclass
        // parameters.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.iv_image, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.iv_icon, 2);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_title, 3);
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_time, 4);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public FileItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private FileItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example of the reordering: ivIcon is the first superclass parameter, but iv_icon sits in
        // slot 2, so bindings[2] comes first and bindings[1] (iv_image) second; txtTime and
        // txtTitle likewise take slots 4 and 3.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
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
