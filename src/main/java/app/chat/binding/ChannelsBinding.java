/*
 * Holds the channel list's RecyclerView and a FrameLayout container as public final fields, each
 * assigned once by the constructor.
 */
package app.chat.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChannelsBinding extends ViewDataBinding  {

    public final FrameLayout frameContainer;
    public final RecyclerView channelsList;

    /**
     * The frame container comes before the list in the parameter order.
     */
    protected ChannelsBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout frameContainer, RecyclerView channelsList) {
        super(bindingComponent, root, localFieldCount);
        this.frameContainer = frameContainer;
        this.channelsList = channelsList;
    }
}
