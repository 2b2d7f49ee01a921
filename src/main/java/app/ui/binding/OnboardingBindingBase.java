package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Abstract holder for the onboarding screen's views, set once by the constructor and exposed as
 * public final fields. Subclasses supply each view already cast. The progress overlay arrives as
 * its own binding and may be null.
 */
public abstract class OnboardingBindingBase extends ViewDataBinding {
    public final MaterialButton submitButton;
    public final LinearLayoutCompat bottomLayout;
    public final LinearLayoutCompat mainLayout;
    /**
     * A nested binding for the progress overlay rather than a raw view; the shown subclass passes
     * null when the overlay view is absent.
     */
    public final ProgressOverlayBinding progressLayout;
    public final AppCompatTextView skipView;
    public final AppCompatTextView subTitleView;
    public final AppCompatTextView titleView;

    protected OnboardingBindingBase(Object bindingComponent,
                                    View view,
                                    int localFieldCount,
                                    MaterialButton submitButton,
                                    LinearLayoutCompat bottomLayout,
                                    LinearLayoutCompat mainLayout,
                                    ProgressOverlayBinding progressLayout,
                                    AppCompatTextView skipView,
                                    AppCompatTextView subTitleView,
                                    AppCompatTextView titleView) {
        // localFieldCount tells ViewDataBinding how many observable fields to track; the shown
        // subclass passes 0.
        super(bindingComponent, view, localFieldCount);
        this.submitButton = submitButton;
        this.bottomLayout = bottomLayout;
        this.mainLayout = mainLayout;
        this.progressLayout = progressLayout;
        this.skipView = skipView;
        this.subTitleView = subTitleView;
        this.titleView = titleView;
    }
}
