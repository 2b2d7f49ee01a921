/*
 * Exposes a channel member row's user image and name text as fixed view fields, and inflates the
 * item_channel_member layout into a binding of this type. The three-argument inflate fills in
 * DataBindingUtil's default component and delegates to the four-argument one, which calls
 * ViewDataBinding.inflateInternal.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

public abstract class ChannelMemberBinding extends ViewDataBinding  {

    public final AppCompatImageView userImage;
    public final AppCompatTextView nameText;

    protected ChannelMemberBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView userImage, AppCompatTextView nameText) {
        super(bindingComponent, root, localFieldCount);
        this.userImage = userImage;
        this.nameText = nameText;
    }

    public static ChannelMemberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // getDefaultComponent returns whatever was last set as the default component, which may be
        // null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ChannelMemberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ChannelMemberBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_channel_member, root, attachToRoot, bindingComponent);
    }
}
