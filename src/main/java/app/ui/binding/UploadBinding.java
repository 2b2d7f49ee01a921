/*
 * Concrete data binding for a layout with a LinearLayoutCompat root, a card, an image and a title
 * text. The public constructor maps views into four slots using viewIndexMap, and the private one
 * hands them to UploadBaseBinding and keeps the root as container. No variables are bound, so the
 * dirty flags only record a pending rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

public class UploadBinding extends UploadBaseBinding {

// views
private static final SparseIntArray viewIndexMap = new SparseIntArray();
static {
    // Slot numbers do not follow the base constructor's order: frame_upload in slot 2 becomes
    // rootCard, iv_image in slot 3 becomes coverImage, and txt_title_upload in slot 1 becomes
    // titleText.
    viewIndexMap.put(R.id.txt_title_upload, 1);
    viewIndexMap.put(R.id.frame_upload, 2);
    viewIndexMap.put(R.id.iv_image, 3);
}

private long dirtyFlags = -1L;

// views
public final LinearLayoutCompat container;
private UploadBinding(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialCardView) bindings[2]
        , (AppCompatImageView) bindings[3]
        , (AppCompatTextView) bindings[1]
        );
    this.container = (LinearLayoutCompat) bindings[0];
    this.container.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
}
public UploadBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIndexMap));
}
@Override
protected void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0;
    }
}

@Override
public boolean hasPendingBindings() {
    synchronized(this) {
        return dirtyFlags != 0;
    }
}


/**
 * Sets the flag while holding the lock, then calls requestRebind() after releasing it.
 */
public void invalidateAll() {
    synchronized(this) {
        // executeBindings clears this flag back to 0.
        dirtyFlags = 1;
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
