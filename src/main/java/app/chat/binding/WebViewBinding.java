/*
 * Keeps a web page layout's progress bar, title and AdvancedWebView as final public fields; a
 * subclass passes them in that order to the protected constructor, which stores each one once.
 */
package app.chat.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import im.delight.android.webview.AdvancedWebView;

public abstract class WebViewBinding extends ViewDataBinding {
  public final ProgressBar progressBar;

  public final AppCompatTextView title;

  public final AdvancedWebView webView;

  protected WebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, AppCompatTextView title, AdvancedWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.title = title;
    this.webView = webView;
  }
}
