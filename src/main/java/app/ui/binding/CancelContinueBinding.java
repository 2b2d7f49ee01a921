/*
 * Abstract base that holds the cancel and continue buttons and the title and description texts as
 * public final fields. The subclass constructor sets them once, after ViewDataBinding is built.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class CancelContinueBinding extends ViewDataBinding {
  public final MaterialButton btnCancel;

  public final MaterialButton btnContinue;

  public final AppCompatTextView txtDescription;

  public final AppCompatTextView txtTitle;

  /**
   * Subclasses pass the views in the order cancel, continue, description, title. Swapping two
   * arguments of the same type still compiles but binds the wrong view.
   */
  protected CancelContinueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnCancel, MaterialButton btnContinue,
      AppCompatTextView txtDescription, AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }
}
