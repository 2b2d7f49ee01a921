/*
 * Binds a message file row, looking up thirteen views for the image, video, file and audio cards
 * and handing them to FileMessageItemBindingBase. There are no variables or observables, so the
 * binding pass only clears the dirty flag. Nothing here decides which card is shown.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for a file in a message: image, video, audio or another file.
 */
public class ItemMessageFileBinding extends FileMessageItemBindingBase {

  /**
   * Slot numbers group the views by card: 1 to 2 are the image, 3 to 5 the video, 6 to 9 other
   * files and 10 to 13 audio. Slot 0 is the root.
   */
  private static final SparseIntArray viewIdIndexes;

  static {
    viewIdIndexes = new SparseIntArray();
    viewIdIndexes.put(ViewIds.card_image, 1);
    viewIdIndexes.put(ViewIds.iv_image, 2);
    viewIdIndexes.put(ViewIds.card_video, 3);
    viewIdIndexes.put(ViewIds.iv_thumbnail, 4);
    viewIdIndexes.put(ViewIds.txt_duration, 5);
    viewIdIndexes.put(ViewIds.card_other_attachments, 6);
    viewIdIndexes.put(ViewIds.iv_file_icon, 7);
    viewIdIndexes.put(ViewIds.txt_file_name, 8);
    viewIdIndexes.put(ViewIds.txt_file_size, 9);
    viewIdIndexes.put(ViewIds.card_audio, 10);
    viewIdIndexes.put(ViewIds.ib_play_pause, 11);
    viewIdIndexes.put(ViewIds.audio_seekbar, 12);
    viewIdIndexes.put(ViewIds.txt_audio_duration, 13);
  }

  private long dirtyFlags = -1L;

  public ItemMessageFileBinding(DataBindingComponent bindingComponent, View root) {
    // Fourteen slots: thirteen ids plus the root at 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIdIndexes));
  }

  private ItemMessageFileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the alphabetical order of the id names, not the slot order.
    // audio_seekbar (slot 12) comes first, then card_audio (10) and card_image (1), down to
    // txt_file_size (9). Keep this list in step with the base constructor, because the four
    // MaterialCardView arguments, and the four AppCompatTextView ones, share a type, so a swap
    // still compiles.
    super(bindingComponent, root, 0
        , (AppCompatSeekBar) bindings[12]
        , (MaterialCardView) bindings[10]
        , (MaterialCardView) bindings[1]
        , (MaterialCardView) bindings[6]
        , (MaterialCardView) bindings[3]
        , (AppCompatImageButton) bindings[11]
        , (AppCompatImageView) bindings[7]
        , (AppCompatImageView) bindings[2]
        , (AppCompatImageView) bindings[4]
        , (AppCompatTextView) bindings[13]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[9]);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view, so the library can return it from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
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
      dirtyFlags = 0x1L;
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
