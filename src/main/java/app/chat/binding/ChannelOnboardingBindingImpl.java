/*
 * Wires the onboarding layout's views into the parent's fields and keeps a dirty flag for a layout
 * with no variables. mapBindings fills 5 slots: the root at 0, then the top icon, title,
 * description and submit button at 1 to 4. The root goes to the parent's public rootLayout field,
 * so no private copy is kept here.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ChannelOnboardingBindingImpl extends ChannelOnboardingBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.ic_icon_top, 1);
        viewIdIndexes.put(ViewIds.txt_title, 2);
        viewIdIndexes.put(ViewIds.txt_description, 3);
        viewIdIndexes.put(ViewIds.btn_submit, 4);
    }
    private long dirtyFlags;

    public ChannelOnboardingBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdIndexes));
    }
    private ChannelOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order: button from 4, icon from 1, root from 0,
        // description from 3, title from 2.
        super(bindingComponent, root, 0, (com.google.android.material.button.MaterialButton) bindings[4], (androidx.appcompat.widget.AppCompatImageView) bindings[1], (androidx.appcompat.widget.LinearLayoutCompat) bindings[0], (androidx.appcompat.widget.AppCompatTextView) bindings[3], (androidx.appcompat.widget.AppCompatTextView) bindings[2]);
        this.dirtyFlags = -1L;
        // This reads the inherited field, which the super call above has already set. The plain
        // tag is cleared once mapBindings is done with it.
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
