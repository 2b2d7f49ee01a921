/*
 * Holds the suggestions RecyclerView as a public final field. The constructor forwards the
 * component, root and local field count to ViewDataBinding before storing the view.
 */
package app.chat.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the message suggestions dialog: the list of suggestions.
 */
public abstract class DialogMessageSuggestionsBinding extends ViewDataBinding {
  public final RecyclerView suggestionsList;

  protected DialogMessageSuggestionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView suggestionsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.suggestionsList = suggestionsList;
  }
}
