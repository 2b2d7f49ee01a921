/*
 * Concrete data binding for a LinearLayoutCompat holding two text views. The constructor maps the
 * root's children into a three-slot array and passes the text views to TitleDateBaseBinding. There
 * are no variables, so the dirty flag only tracks whether the initial rebind has run.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.kautilya.reader.R;

public class TitleDateBinding extends TitleDateBaseBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 holds txt_title_date and slot 2 holds txt_date; slot 0 is the root.
        sViewsWithIds.put(R.id.txt_title_date, 1);
        sViewsWithIds.put(R.id.txt_date, 2);
    }

    private final LinearLayoutCompat mRootView;

    private long mDirtyFlags = -1L;

    public TitleDateBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private TitleDateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is swapped relative to the slots: the base takes dateText (slot 2) before
        // titleDateText (slot 1).
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        this.mRootView = (LinearLayoutCompat) bindings[0];
        // Clears the root tag; setRootTag then stores this binding on the root view.
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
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
