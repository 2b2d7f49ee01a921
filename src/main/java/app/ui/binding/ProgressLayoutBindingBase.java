/*
 * Abstract holder that exposes the progress layout's root RelativeLayout as a public final field,
 * set once by the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ProgressLayoutBindingBase extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    protected ProgressLayoutBindingBase(Object bindingComponent,
                                        View view,
                                        int localFieldCount,
                                        RelativeLayout rootLayout) {
        // localFieldCount is passed straight to ViewDataBinding.
        super(bindingComponent, view, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
