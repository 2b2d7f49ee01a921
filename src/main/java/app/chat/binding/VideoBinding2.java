/*
 * Binds a four-slot layout onto VideoBinding, passing the views mapped from ib_close, progress_bar
 * and videoView. Slot 0, a RelativeLayout, is kept privately. Rebinding only sets or clears one
 * dirty flag, with no variables or fields to apply.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import com.google.android.material.card.MaterialCardView;

public class VideoBinding2 extends VideoBinding  {

    private static final SparseIntArray viewIdToIndex;

    private final RelativeLayout rootLayout;

    private long dirtyFlags;

    public VideoBinding2(DataBindingComponent extraMessages, View root) {

        // Four slots: the root at 0, plus videoView, progress_bar and ib_close at 1 to 3.
        this(extraMessages, root, ViewDataBinding.mapBindings(extraMessages, root, 4, null, viewIdToIndex));

    }

    private VideoBinding2(final DataBindingComponent extraMessages, final View root, final Object[] bindings) {

        // Arguments go in reverse slot order: slot 3 (ib_close) as a MaterialCardView, slot 2 as a
        // ProgressBar, slot 1 as a VideoView. So ib_close must be a MaterialCardView in the
        // layout, or Class.cast throws ClassCastException.
        super(extraMessages, root, 0, MaterialCardView.class.cast(bindings[3]), ProgressBar.class.cast(bindings[2]), VideoView.class.cast(bindings[1]));

        this.dirtyFlags = -1L;

        this.rootLayout = (RelativeLayout) bindings[0];

        // Clears the root's tag once mapping is done.
        this.rootLayout.setTag((Object) null);

        this.setRootTag(root);

        // Comes last so the rebind it schedules sees every field assigned.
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

            // True from construction until executeBindings first runs.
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

        VideoBinding2.viewIdToIndex.put(ViewIds.videoView, 1);

        VideoBinding2.viewIdToIndex.put(ViewIds.progress_bar, 2);

        VideoBinding2.viewIdToIndex.put(ViewIds.ib_close, 3);

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
