/*
 * Holds a single RelativeLayout field, set once by the constructor, for layouts whose only bound
 * view is the root.
 */
package app.chat.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SimpleRootBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout root;

  protected SimpleRootBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
  }
}
