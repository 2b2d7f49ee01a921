/*
 * Base data-binding type for a layout with a date text view and a title text view, exposed as
 * non-null fields that a subclass constructor sets once.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TitleDateBaseBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView dateText;
    @NonNull
    public final AppCompatTextView titleDateText;

    protected TitleDateBaseBinding(Object bindingComponent, View root, int localFieldCount
            , AppCompatTextView dateText
            , AppCompatTextView titleDateText
    ) {
        // localFieldCount is how many observed fields the subclass tracks.
        super(bindingComponent, root, localFieldCount);
        this.dateText = dateText;
        this.titleDateText = titleDateText;
    }

}
