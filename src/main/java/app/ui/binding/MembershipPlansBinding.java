/*
 * Data binding for a membership plans sheet with annual and monthly plan cards. The public
 * constructor maps the root into a 22-slot array, with slots 1 to 21 filled by view id. The
 * private constructor casts every slot into the AbstractPlansBinding constructor. Nothing is bound
 * from variables, so a rebind only resets the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

public class MembershipPlansBinding extends AbstractPlansBinding {

  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * -1 sets every bit until the constructor's invalidateAll narrows it to 0x1; executeBindings
   * clears it.
   */
  private long mDirtyFlags = -1;

  static {
    viewIdMap.put(R.id.loading_layout, 1);
    viewIdMap.put(R.id.design_layout, 2);
    viewIdMap.put(R.id.card_close, 3);
    viewIdMap.put(R.id.iv_cover, 4);
    viewIdMap.put(R.id.txt_title, 5);
    viewIdMap.put(R.id.rv_checklist, 6);
    viewIdMap.put(R.id.txt_choose_a_membership_plan, 7);
    viewIdMap.put(R.id.card_annually, 8);
    viewIdMap.put(R.id.txt_annually_title, 9);
    viewIdMap.put(R.id.txt_annually_discount, 10);
    viewIdMap.put(R.id.txt_annually_discounted_price, 11);
    viewIdMap.put(R.id.txt_annually_price, 12);
    viewIdMap.put(R.id.txt_annually_recur_time, 13);
    viewIdMap.put(R.id.txt_annually_duration, 14);
    viewIdMap.put(R.id.card_monthly, 15);
    viewIdMap.put(R.id.txt_monthly_title, 16);
    viewIdMap.put(R.id.txt_monthly_discount, 17);
    viewIdMap.put(R.id.txt_monthly_discounted_price, 18);
    viewIdMap.put(R.id.txt_monthly_price, 19);
    viewIdMap.put(R.id.txt_monthly_recur_time, 20);
    viewIdMap.put(R.id.txt_monthly_duration, 21);
  }

  public MembershipPlansBinding(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, null, viewIdMap));
  }

  private MembershipPlansBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the superclass's parameter order, not slot order: for example, slot 8
    // (card_annually) comes first and slot 3 (card_close) second. Adding or moving an id in
    // viewIdMap means updating both the index and the cast here.
    super(bindingComponent, root, 0, (MaterialCardView) bindings[8], (MaterialCardView) bindings[3], (MaterialCardView) bindings[15],
        (LinearLayoutCompat) bindings[2], (AppCompatImageView) bindings[4], (LinearLayoutCompat) bindings[1],
        (RelativeLayout) bindings[0], (RecyclerView) bindings[6], (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[11],
        (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[13],
        (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[17],
        (AppCompatTextView) bindings[18], (AppCompatTextView) bindings[21], (AppCompatTextView) bindings[19],
        (AppCompatTextView) bindings[20], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[5]);
    // sheetContent is set by the superclass constructor. Its tag is cleared here so the tag that
    // mapBindings used is no longer on it.
    this.sheetContent.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No layout variables exist, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
