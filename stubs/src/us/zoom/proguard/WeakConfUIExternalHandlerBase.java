// Stand-in for the meeting module's UI command plumbing (not available): a UI command handler that
// also hears of user status changes and arriving chat messages.
package us.zoom.proguard;

import java.util.List;

public abstract class WeakConfUIExternalHandlerBase<T> extends WeakConfUIHandler<T> {
    public WeakConfUIExternalHandlerBase(T target) { super(target); }

    public boolean onUserStatusChanged(int status, int cmd, long userId, int extra) { return false; }

    public boolean onChatMessagesReceived(int requestId, boolean isThread, List<ChatMessageInfo> messages) { return false; }
}
