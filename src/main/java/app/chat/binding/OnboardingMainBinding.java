/*
 * Exposes one onboarding text view and inflates the item_channels_onboarding_main layout into a
 * binding of this type, with the three-argument inflate supplying DataBindingUtil's default
 * component.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

public abstract class OnboardingMainBinding extends ViewDataBinding  {

    public final AppCompatTextView onboardingText;

    protected OnboardingMainBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView onboardingText) {
        super(bindingComponent, root, localFieldCount);
        this.onboardingText = onboardingText;
    }

    public static OnboardingMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static OnboardingMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal inflates the layout into root and attaches it only if attachToRoot is
        // true. The result is cast to this type, which throws ClassCastException if the layout's
        // binding is some other class.
        return (OnboardingMainBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_channels_onboarding_main, root, attachToRoot, bindingComponent);
    }
}
