/*
 * Typed holder for a layout whose LinearLayoutCompat root contains one text view, txt_hello,
 * exposed as helloText. Only bind is offered, so the view must already be inflated;
 * StoreOffersBinding binds its title_layout include this way.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galridex.kautilya.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HelloTextBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final AppCompatTextView helloText;

  private HelloTextBinding(LinearLayoutCompat rootView,
      AppCompatTextView helloText) {
    this.rootView = rootView;
    this.helloText = helloText;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * If txt_hello is absent, the exception names it. The root is cast to LinearLayoutCompat only
   * after the lookup succeeds.
   */
  public static HelloTextBinding bind(View rootView) {
    // Breaking out of the block reports the ID of the missing view.
    int id;
    missingId: {
      id = R.id.txt_hello;
      AppCompatTextView helloText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txt_hello);
      if (helloText == null) {
        break missingId;
      }

      return new HelloTextBinding((LinearLayoutCompat) rootView, helloText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
