/*
 * Builds the reaction binding. mapBindings fills a three-slot array with the RelativeLayout root
 * in slot 0, the reaction text in slot 1 and the add-reaction button in slot 2; the private
 * constructor casts these into ReactionBinding in that class's parameter order. With no variables
 * or observed fields, the binding cycle only tracks whether dirtyFlags is zero.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReactionBindingImpl extends ReactionBinding  {

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(app.community.layouts.ViewIds.txt_reaction, 1);
        sViewsWithIds.put(app.community.layouts.ViewIds.ib_add_reaction, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    // non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;

    public ReactionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ReactionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Button first from slot 2, then text from slot 1: the superclass takes the image button
        // before the text view, the reverse of the sViewsWithIds order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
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
