/*
 * Holds an item's icon image, subtitle text and title text as public final fields that subclasses
 * set once through the constructor.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ItemTitleBinding extends ViewDataBinding  {

    public final AppCompatImageView iconImage;
    public final AppCompatTextView subTitleText;
    public final AppCompatTextView titleText;

    /**
     * The subtitle precedes the title in the parameter order, so implementations must pass them in
     * that order.
     */
    protected ItemTitleBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView iconImage, AppCompatTextView subTitleText, AppCompatTextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.iconImage = iconImage;
        this.subTitleText = subTitleText;
        this.titleText = titleText;
    }
}
