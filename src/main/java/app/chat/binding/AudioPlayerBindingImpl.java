/*
 * Binds the audio player layout's views by id and keeps a single dirty flag for a layout with no
 * variables. The static table maps three view ids to slots 1 to 3 of the array that mapBindings
 * fills, with slot 0 holding the root. The constructor casts those slots into the parent's fields.
 * It ends with invalidateAll, so a rebind is pending until executeBindings clears the flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

public class AudioPlayerBindingImpl extends AudioPlayerBinding  {

    private static final SparseIntArray viewIdIndexes;

    static {
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(ViewIds.ib_play_pause, 1);
        viewIdIndexes.put(ViewIds.audio_seekbar, 2);
        viewIdIndexes.put(ViewIds.txt_audio_duration, 3);
    }
    private long dirtyFlags;
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    public AudioPlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 4 covers the root at index 0 plus the three mapped ids; a smaller size would
        // leave no room for index 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdIndexes));
    }
    private AudioPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go to the parent in its parameter order: seek bar from index 2, button from 1,
        // duration text from 3.
        super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatSeekBar) bindings[2], (androidx.appcompat.widget.AppCompatImageButton) bindings[1], (androidx.appcompat.widget.AppCompatTextView) bindings[3]);
        this.dirtyFlags = -1L;
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The lock guards dirtyFlags, which invalidateAll and hasPendingBindings also touch under the
        // same lock.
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
