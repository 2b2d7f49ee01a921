/*
 * Binds a seven-slot layout onto MentionItemBinding. Slots 1 to 6 come from the id table and are
 * passed to the superclass constructor in a fixed order, and slot 0 is cast to LinearLayoutCompat
 * and kept privately. A single dirty flag is set by invalidateAll and cleared by executeBindings,
 * and no variables are accepted.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import com.google.android.material.card.MaterialCardView;

public class UserChannelBinding extends MentionItemBinding  {

    private static final SparseIntArray viewIdToIndex;

    private final LinearLayoutCompat rootLayout;

    private long dirtyFlags;

    public UserChannelBinding(DataBindingComponent extraMessages, View root) {

        // Seven slots: the root at 0 plus the six ids in viewIdToIndex.
        this(extraMessages, root, ViewDataBinding.mapBindings(extraMessages, root, 7, null, viewIdToIndex));

    }

    private UserChannelBinding(final DataBindingComponent extraMessages, final View root, final Object[] bindings) {

        // The argument order differs from the slot order: card_channel_here (slot 4) is passed
        // before card_user (slot 1), then iv_user, txt_initials, txt_name and txt_sub_text. If the
        // id table changes without these indices changing too, the superclass receives the wrong
        // views.
        super(extraMessages, root, 0, MaterialCardView.class.cast(bindings[4]), MaterialCardView.class.cast(bindings[1]), AppCompatImageView.class.cast(bindings[2]), AppCompatTextView.class.cast(bindings[3]), AppCompatTextView.class.cast(bindings[5]), AppCompatTextView.class.cast(bindings[6]));

        this.dirtyFlags = -1L;

        // Slot 0 has no id entry and must be a LinearLayoutCompat, or the cast throws.
        this.rootLayout = (LinearLayoutCompat) bindings[0];

        this.rootLayout.setTag((Object) null);

        this.setRootTag(root);

        // Runs after the fields are set, because it requests a rebind.
        this.invalidateAll();

    }

    @Override

    protected void executeBindings() {

        synchronized (this) {

            // Nothing is applied to the views; clearing the flag is the whole rebind.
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

        UserChannelBinding.viewIdToIndex.put(ViewIds.card_user, 1);

        UserChannelBinding.viewIdToIndex.put(ViewIds.iv_user, 2);

        UserChannelBinding.viewIdToIndex.put(ViewIds.txt_initials, 3);

        UserChannelBinding.viewIdToIndex.put(ViewIds.card_channel_here, 4);

        UserChannelBinding.viewIdToIndex.put(ViewIds.txt_name, 5);

        UserChannelBinding.viewIdToIndex.put(ViewIds.txt_sub_text, 6);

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
