/*
 * Holds direct references to the views of the audio room layout through the data-binding base
 * class. A static table maps each view id to a slot. mapBindings walks the root to fill a 20-slot
 * array, and the private constructor casts each slot into a public final field. There are no
 * variables or observed fields, so the rebind cycle only sets and clears one dirty flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

import com.google.android.material.button.MaterialButton;

/**
 * Binding for the audio room screen.
 */
public class ActivityAudioRoomsBinding extends ViewDataBinding {

  /**
   * Slot 0 is kept for the root view; the ids take slots 1 to 19, in the order the fields are
   * filled below.
   */
  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.rl_main, 1);
    viewIdIndexes.put(ViewIds.ib_back, 2);
    viewIdIndexes.put(ViewIds.txt_title, 3);
    viewIdIndexes.put(ViewIds.txt_sub_title, 4);
    viewIdIndexes.put(ViewIds.txt_participant_count, 5);
    viewIdIndexes.put(ViewIds.rl_inner, 6);
    viewIdIndexes.put(ViewIds.txt_stage, 7);
    viewIdIndexes.put(ViewIds.rv_stage, 8);
    viewIdIndexes.put(ViewIds.rv_audience, 9);
    viewIdIndexes.put(ViewIds.txt_description, 10);
    viewIdIndexes.put(ViewIds.btn_submit, 11);
    viewIdIndexes.put(ViewIds.ll_bottom, 12);
    viewIdIndexes.put(ViewIds.iv_user, 13);
    viewIdIndexes.put(ViewIds.txt_initials, 14);
    viewIdIndexes.put(ViewIds.txt_name, 15);
    viewIdIndexes.put(ViewIds.ib_mic, 16);
    viewIdIndexes.put(ViewIds.ib_exit, 17);
    viewIdIndexes.put(ViewIds.ib_end_room, 18);
    viewIdIndexes.put(ViewIds.llRoot, 19);
  }

  public final RelativeLayout rlMain;

  public final AppCompatImageButton imageButtonBack;

  public final AppCompatTextView textViewAudioRoom;

  public final AppCompatTextView textViewReconnecting;

  public final AppCompatTextView textViewParticipants;

  public final RelativeLayout layoutRoom;

  public final AppCompatTextView speakerText;

  public final RecyclerView rvSpeakers;

  public final RecyclerView rvListeners;

  public final AppCompatTextView textViewEmpty;

  public final MaterialButton startListeningButton;

  public final LinearLayoutCompat llBottomBar;

  public final AppCompatImageView userImage;

  public final AppCompatTextView textViewInitials;

  public final AppCompatTextView textViewUsername;

  public final AppCompatImageButton imageMic;

  public final AppCompatImageButton imageEnterPip;

  public final AppCompatImageButton imageEnd;

  public final LinearLayoutCompat llPip;

  /**
   * It starts at -1, so every bit counts as dirty until the first pass runs.
   */
  private long dirtyFlags = -1L;

  public ActivityAudioRoomsBinding(DataBindingComponent bindingComponent, View root) {
    // 20 is the slot count: the root plus the 19 ids in viewIdIndexes. Passing null maps no
    // included layouts.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, viewIdIndexes));
  }

  private ActivityAudioRoomsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The final 0 tells the base class there are no observable local fields to track.
    super(bindingComponent, root, 0);
    // Each cast must match the view type at that id in the layout, or construction throws
    // ClassCastException. Fields follow slots: slot 4 (txt_sub_title) becomes
    // textViewReconnecting.
    this.rlMain = (RelativeLayout) bindings[1];
    this.imageButtonBack = (AppCompatImageButton) bindings[2];
    this.textViewAudioRoom = (AppCompatTextView) bindings[3];
    this.textViewReconnecting = (AppCompatTextView) bindings[4];
    this.textViewParticipants = (AppCompatTextView) bindings[5];
    this.layoutRoom = (RelativeLayout) bindings[6];
    this.speakerText = (AppCompatTextView) bindings[7];
    this.rvSpeakers = (RecyclerView) bindings[8];
    this.rvListeners = (RecyclerView) bindings[9];
    this.textViewEmpty = (AppCompatTextView) bindings[10];
    this.startListeningButton = (MaterialButton) bindings[11];
    this.llBottomBar = (LinearLayoutCompat) bindings[12];
    this.userImage = (AppCompatImageView) bindings[13];
    this.textViewInitials = (AppCompatTextView) bindings[14];
    this.textViewUsername = (AppCompatTextView) bindings[15];
    this.imageMic = (AppCompatImageButton) bindings[16];
    this.imageEnterPip = (AppCompatImageButton) bindings[17];
    this.imageEnd = (AppCompatImageButton) bindings[18];
    this.llPip = (LinearLayoutCompat) bindings[19];
    ((View) bindings[0]).setTag(null);
    // The root is tagged with this binding, so the data-binding library can find it again for the
    // same view.
    setRootTag(root);
    // The binding is marked dirty and a first rebind pass is requested.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Nothing is bound from variables, so a pass only clears the flag.
      dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only bit 0 is used; setting it keeps hasPendingBindings true until executeBindings runs.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // There are no variables, so every id is reported as not handled.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false tells the base class that no rebind is needed.
    return false;
  }
}
