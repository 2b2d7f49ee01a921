/*
 * Builds the view holder for a channel header screen by locating its views in an already inflated
 * hierarchy and handing them to the MainBinding constructor. A static table maps view ids to slots
 * in the array that ViewDataBinding.mapBindings fills, and the private constructor reads each slot
 * by index and casts it to its widget type. No variables or observable fields are bound, so the
 * dirty flag only records that a rebind pass is still due: the constructor and invalidateAll set
 * it, and executeBindings clears it.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import app.community.layouts.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;

public class ChannelHeaderBinding extends MainBinding {

  /**
   * Id-to-slot table shared by every instance. Slots 0 and 1 have no entry here, so mapBindings
   * fills them from the views' binding tags rather than from ids.
   */
  private static final SparseIntArray viewIdToIndex;

  static {
    viewIdToIndex = new SparseIntArray();
    viewIdToIndex.put(ViewIds.shimmer_layout, 2);
    viewIdToIndex.put(ViewIds.tool_bar, 3);
    viewIdToIndex.put(ViewIds.ib_back, 4);
    viewIdToIndex.put(ViewIds.ib_menu, 5);
    viewIdToIndex.put(ViewIds.frame_unread, 6);
    viewIdToIndex.put(ViewIds.ll_header, 7);
    viewIdToIndex.put(ViewIds.txt_channel, 8);
    viewIdToIndex.put(ViewIds.txt_entity, 9);
    viewIdToIndex.put(ViewIds.ib_audio_room, 10);
    viewIdToIndex.put(ViewIds.headphone_anim, 11);
    viewIdToIndex.put(ViewIds.ib_search, 12);
    viewIdToIndex.put(ViewIds.ib_info, 13);
    viewIdToIndex.put(ViewIds.card_members, 14);
    viewIdToIndex.put(ViewIds.card_member_1, 15);
    viewIdToIndex.put(ViewIds.iv_member_1, 16);
    viewIdToIndex.put(ViewIds.txt_initials_member_1, 17);
    viewIdToIndex.put(ViewIds.card_member_2, 18);
    viewIdToIndex.put(ViewIds.iv_member_2, 19);
    viewIdToIndex.put(ViewIds.txt_initials_member_2, 20);
    viewIdToIndex.put(ViewIds.txt_member_count, 21);
    viewIdToIndex.put(ViewIds.ib_close, 22);
    viewIdToIndex.put(ViewIds.nav_view, 23);
    viewIdToIndex.put(ViewIds.frame_drawer, 24);
  }

  private long dirtyFlags;

  public ChannelHeaderBinding(DataBindingComponent bindingComponent, View root) {
    // The array size of 25 must be larger than the highest slot in the table, which is 24 for
    // frame_drawer, so the slots run 0 through 24.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, null, viewIdToIndex));
  }

  private ChannelHeaderBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments are matched by position, so their order must follow MainBinding's constructor, and
    // each cast throws ClassCastException if the layout holds another widget type at that id. Slot
    // 2 is wrapped by ShimmerBinding.bind only when a view was found there; otherwise the included
    // binding is passed as null.
    super(bindingComponent, root, 0
        , (MaterialCardView) bindings[15]
        , (MaterialCardView) bindings[18]
        , (MaterialCardView) bindings[14]
        , (DrawerLayout) bindings[0]
        , (FrameLayout) bindings[1]
        , (FrameLayout) bindings[24]
        , (FrameLayout) bindings[6]
        , (LottieAnimationView) bindings[11]
        , (AppCompatImageButton) bindings[10]
        , (AppCompatImageButton) bindings[4]
        , (AppCompatImageButton) bindings[22]
        , (AppCompatImageButton) bindings[13]
        , (AppCompatImageButton) bindings[5]
        , (ImageButton) bindings[12]
        , (AppCompatImageView) bindings[16]
        , (AppCompatImageView) bindings[19]
        , (LinearLayoutCompat) bindings[7]
        , (NavigationView) bindings[23]
        , null != bindings[2] ? ShimmerBinding.bind((View) bindings[2]) : null
        , (Toolbar) bindings[3]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[9]
        , (AppCompatTextView) bindings[17]
        , (AppCompatTextView) bindings[20]
        , (AppCompatTextView) bindings[21]
        );
    // Starts with every bit set. invalidateAll then sets the flags to 1, which is still nonzero, so
    // hasPendingBindings() reports pending changes until executeBindings() zeroes them.
    dirtyFlags = -1L;
    // Clears the tags mapBindings used to find the drawer and content views, then setRootTag
    // stores this binding on the root so it can be looked up from the view.
    this.drawerLayout.setTag(null);
    this.flContent.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // No variables are bound, so a pass only clears the flag, after which hasPendingBindings()
    // returns false.
    synchronized(this) {
      dirtyFlags = 0;
    }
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
  /**
   * Sets the flag under the lock, then calls requestRebind() outside it.
   */
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns false for every id because this binding has no variables, telling the caller the
    // value was not taken.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
