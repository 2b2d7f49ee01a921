/*
 * Exposes the unread icon, arrow icon and entity text of a channel entity row as fixed view
 * fields, and inflates that row's layout. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with the item_channel_entity layout id. The three-argument
 * overload supplies the library's default binding component.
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

public abstract class ChannelEntityBinding extends ViewDataBinding  {

    public final AppCompatImageView unreadIcon;
    public final AppCompatImageView arrowIcon;
    public final AppCompatTextView entityText;

    protected ChannelEntityBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView unreadIcon, AppCompatImageView arrowIcon, AppCompatTextView entityText) {
        super(bindingComponent, root, localFieldCount);
        this.unreadIcon = unreadIcon;
        this.arrowIcon = arrowIcon;
        this.entityText = entityText;
    }

    public static ChannelEntityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ChannelEntityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast assumes the binding the library creates for item_channel_entity is a
        // ChannelEntityBinding; if it is not, the cast throws ClassCastException.
        return (ChannelEntityBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_channel_entity, root, attachToRoot, bindingComponent);
    }
}
