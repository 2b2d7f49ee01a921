/*
 * Gives the attachment chooser's controls as public final fields: three layouts used as source
 * buttons, a send image button, a done button, a recycler of recent media and its label. The
 * constructor forwards the first three arguments to ViewDataBinding and stores the rest in the
 * order given.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * Base for the attachment chooser: camera, gallery and files buttons, recent media and send.
 */
public abstract class ChooseAttachmentBinding extends ViewDataBinding {
  public final LinearLayoutCompat filesButton;

  public final LinearLayoutCompat galleryButton;

  public final LinearLayoutCompat cameraButton;

  public final AppCompatImageButton sendButton;

  public final MaterialButton doneButton;

  public final RecyclerView recentRecycler;

  public final AppCompatTextView recentLabel;

  /**
   * Subclasses must pass views in this parameter order. DialogChooseAttachmentBinding, for
   * instance, passes the slot mapped from ll_add_file first. Swapping two of the same-typed
   * layouts still compiles but binds the wrong buttons.
   */
  protected ChooseAttachmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayoutCompat filesButton,
      LinearLayoutCompat galleryButton,
      LinearLayoutCompat cameraButton,
      AppCompatImageButton sendButton,
      MaterialButton doneButton,
      RecyclerView recentRecycler,
      AppCompatTextView recentLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filesButton = filesButton;
    this.galleryButton = galleryButton;
    this.cameraButton = cameraButton;
    this.sendButton = sendButton;
    this.doneButton = doneButton;
    this.recentRecycler = recentRecycler;
    this.recentLabel = recentLabel;
  }
}
