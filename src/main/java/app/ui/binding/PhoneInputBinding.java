/*
 * Data binding for a phone number row: a title text, a country code picker and an edit text under
 * a LinearLayoutCompat root. The public constructor gathers four views with mapBindings, using
 * idToIndexMap to place each id at its slot. It hands them to the private constructor, which
 * passes three of them to the base class and marks everything dirty. There are no variables or
 * observed fields, so a rebind only clears dirtyFlags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.galridex.kautilya.reader.R;

public class PhoneInputBinding extends GeneratedBindingBase {

  private long dirtyFlags = -1;

  public PhoneInputBinding(
      @NonNull final DataBindingComponent bindings,
      @NonNull final View root
  ) {
    // Slot 0 holds the root layout, and slots 1 to 3 follow idToIndexMap, so objects[2] is the ccp
    // picker and objects[3] the phone edit text.
    this(bindings, root, mapBindings(bindings, root, 4, null, idToIndexMap));
  }

  private PhoneInputBinding(
      @NonNull final DataBindingComponent bindings,
      @NonNull final View root,
      @NonNull final Object[] objects
  ) {
    // The base class takes the views in the order picker, edit text, title, which differs from
    // their slot order 2, 3, 1.
    super(
        bindings,
        root,
        0,
        (com.rilixtech.widget.countrycodepicker.CountryCodePicker) objects[2],
        (androidx.appcompat.widget.AppCompatEditText) objects[3],
        (androidx.appcompat.widget.AppCompatTextView) objects[1]
    );
    this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) objects[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  // _all_ resource ids (including transitive)
  private static final SparseIntArray idToIndexMap;

  static {
    idToIndexMap = new SparseIntArray();
    idToIndexMap.put(R.id.txt_title_phone, 1);
    idToIndexMap.put(R.id.ccp, 2);
    idToIndexMap.put(R.id.edt_phone_number, 3);
  }

  private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Setting 1 makes hasPendingBindings report true until executeBindings resets it to 0.
      this.dirtyFlags = 1L;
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
