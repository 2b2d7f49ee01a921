/*
 * Abstract holder for the three views of a blocked-user row, filled once by the constructor and
 * exposed as public final fields. Subclasses pass the views already looked up and cast.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class BlockedUserItemBindingBase extends ViewDataBinding {
    public final AppCompatImageView iconView;
    public final AppCompatTextView titleView;
    public final AppCompatTextView unblockView;

    protected BlockedUserItemBindingBase(Object bindingComponent,
                                         View view,
                                         int localFieldCount,
                                         AppCompatImageView iconView,
                                         AppCompatTextView titleView,
                                         AppCompatTextView unblockView) {
        // localFieldCount is the number of observable fields the binding tracks; the shown
        // subclass passes 0.
        super(bindingComponent, view, localFieldCount);
        this.iconView = iconView;
        this.titleView = titleView;
        this.unblockView = unblockView;
    }
}
