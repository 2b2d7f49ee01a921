/*
 * Holds the submit button, top icon, root layout, description and title of the channel onboarding
 * layout as public final fields, each set once by the constructor.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ChannelOnboardingBinding extends ViewDataBinding  {

    public final MaterialButton submitButton;
    public final AppCompatImageView iconTop;
    /**
     * The root layout is exposed here as a public field, and ChannelOnboardingBindingImpl uses
     * this field instead of declaring its own.
     */
    public final LinearLayoutCompat rootLayout;
    public final AppCompatTextView descriptionText;
    public final AppCompatTextView titleText;

    protected ChannelOnboardingBinding(Object bindingComponent, View root, int localFieldCount, MaterialButton submitButton, AppCompatImageView iconTop, LinearLayoutCompat rootLayout, AppCompatTextView descriptionText, AppCompatTextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.submitButton = submitButton;
        this.iconTop = iconTop;
        this.rootLayout = rootLayout;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }
}
