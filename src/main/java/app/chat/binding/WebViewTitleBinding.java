/*
 * Binds a layout with a title, a web view and a progress bar under a LinearLayoutCompat root,
 * handing the three children to WebViewBinding and keeping the root in a private field. The id
 * table puts txt_title, webview and progress in slots 1 to 3, and the root takes slot 0. No
 * variables or observables are bound, so the dirty flag only tracks a pending rebind.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.ViewIds;

import im.delight.android.webview.AdvancedWebView;

public class WebViewTitleBinding extends WebViewBinding {

  private static final SparseIntArray viewIdToIndex;

  static {
    viewIdToIndex = new SparseIntArray();
    viewIdToIndex.put(ViewIds.txt_title, 1);
    viewIdToIndex.put(ViewIds.webview, 2);
    viewIdToIndex.put(ViewIds.progress, 3);
  }

  private long dirtyFlags;

  private final LinearLayoutCompat root;

  public WebViewTitleBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdToIndex));
  }

  private WebViewTitleBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The slots go in as 3, 1, 2 to follow WebViewBinding's parameter order of progress bar,
    // title, then web view, rather than slot order.
    super(bindingComponent, root, 0
        , (ProgressBar) bindings[3]
        , (AppCompatTextView) bindings[1]
        , (AdvancedWebView) bindings[2]
        );
    dirtyFlags = -1L;
    this.root = (LinearLayoutCompat) bindings[0];
    // Clears the root's mapping tag before setRootTag stores this binding on the view.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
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
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables, so every id is rejected.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
