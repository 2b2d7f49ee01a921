/*
 * Binds a channel summary row whose four text views are found by id and passed to
 * ChannelSummaryBinding. mapBindings fills a 5-slot array: the root at 0, then emoji, title,
 * description and unread count at 1 to 4. The constructor ends with invalidateAll, so
 * hasPendingBindings is true until the first executeBindings resets dirtyFlags to 0.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class ChannelSummaryBindingImpl extends ChannelSummaryBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.txt_emoji, 1);
        viewIdIndexes.put(ViewIds.txt_channel_title, 2);
        viewIdIndexes.put(ViewIds.txt_channel_description, 3);
        viewIdIndexes.put(ViewIds.txt_unread_count, 4);
    }
    private long dirtyFlags;
    private final android.widget.RelativeLayout rootLayout;

    public ChannelSummaryBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdIndexes));
    }
    private ChannelSummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The texts go to super from indexes 3, 2, 1 and 4 in that order, which is description,
        // title, emoji and unread count.
        super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatTextView) bindings[3], (androidx.appcompat.widget.AppCompatTextView) bindings[2], (androidx.appcompat.widget.AppCompatTextView) bindings[1], (androidx.appcompat.widget.AppCompatTextView) bindings[4]);
        this.dirtyFlags = -1L;
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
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
    /**
     * Each call sets the flag to 0x1 whatever its previous value, then requests a rebind outside
     * the lock.
     */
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
