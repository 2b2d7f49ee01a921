// Stand-in for the meeting module's UI command plumbing (not available): delivers UI commands and
// inner messages to the handlers and UI sessions registered for their type; arriving chat messages
// go to the handlers that hear of them.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfUIDispatcher {
    private static final ConfUIDispatcher INSTANCE = new ConfUIDispatcher();
    private final Map<ZmConfUICmdType, List<Object>> uiHandlers = new HashMap<>();
    private final Map<ZmConfInnerMsgType, List<WeakConfInnerHandlerBase<?>>> innerHandlers = new HashMap<>();

    public static ConfUIDispatcher getInstance() { return INSTANCE; }

    /** The dispatcher the engine hands UI commands to: this one. */
    public ConfUIDispatcher getUIProxy() { return this; }

    synchronized void addUIHandler(Object handler, Collection<ZmConfUICmdType> types) {
        for (ZmConfUICmdType type : types) {
            List<Object> list = uiHandlers.computeIfAbsent(type, k -> new ArrayList<>());
            if (!list.contains(handler)) list.add(handler);
        }
    }

    synchronized void removeUIHandler(Object handler, Collection<ZmConfUICmdType> types) {
        for (ZmConfUICmdType type : types) {
            List<Object> list = uiHandlers.get(type);
            if (list != null) list.remove(handler);
        }
    }

    synchronized void addInnerHandler(WeakConfInnerHandlerBase<?> handler, Collection<ZmConfInnerMsgType> types) {
        for (ZmConfInnerMsgType type : types) {
            List<WeakConfInnerHandlerBase<?>> list = innerHandlers.computeIfAbsent(type, k -> new ArrayList<>());
            if (!list.contains(handler)) list.add(handler);
        }
    }

    synchronized void removeInnerHandler(WeakConfInnerHandlerBase<?> handler, Collection<ZmConfInnerMsgType> types) {
        for (ZmConfInnerMsgType type : types) {
            List<WeakConfInnerHandlerBase<?>> list = innerHandlers.get(type);
            if (list != null) list.remove(handler);
        }
    }

    /** Gives cmd to every handler and session registered for its type; true when one used it. */
    @SuppressWarnings("unchecked")
    public <T> boolean dispatch(ConfUICmd<T> cmd) {
        List<Object> handlers;
        synchronized (this) {
            handlers = new ArrayList<>(uiHandlers.getOrDefault(cmd.getCmdKey().getType(), new ArrayList<>()));
        }
        boolean used = false;
        for (Object handler : handlers) {
            if (handler instanceof WeakConfUIExternalHandlerBase && cmd.getCmdKey().getType() == ZmConfUICmdType.CHAT_MESSAGES_RECEIVED) {
                used |= ((WeakConfUIExternalHandlerBase<?>) handler).onChatMessagesReceived(0, false, (List<ChatMessageInfo>) cmd.getData());
            } else if (handler instanceof WeakConfUIHandler) {
                used |= ((WeakConfUIHandler<?>) handler).handleUICommand(cmd);
            } else if (handler instanceof ZmBaseUISession) {
                used |= ((ZmBaseUISession) handler).handleUICommand(cmd);
            }
        }
        return used;
    }

    public <T> boolean dispatchInnerMsg(InnerMsg<T> msg) {
        List<WeakConfInnerHandlerBase<?>> handlers;
        synchronized (this) {
            handlers = new ArrayList<>(innerHandlers.getOrDefault(msg.getMsgType(), new ArrayList<>()));
        }
        boolean used = false;
        for (WeakConfInnerHandlerBase<?> handler : handlers) used |= handler.handleInnerMsg(msg);
        return used;
    }
}
