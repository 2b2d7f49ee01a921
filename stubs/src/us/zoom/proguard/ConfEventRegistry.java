// Stand-in for the meeting module's UI command plumbing (not available): registers a sheet's
// handlers for the UI commands and inner messages it watches.
package us.zoom.proguard;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.Set;

public class ConfEventRegistry {
    public static void register(Object owner, ZmUISessionType sessionType, WeakConfInnerHandlerBase<?> handler, Set<ZmConfInnerMsgType> types) {
        ConfUIDispatcher.getInstance().addInnerHandler(handler, types);
    }

    public static void register(Object owner, ZmUISessionType sessionType, WeakConfUIHandler<?> handler, Set<ZmConfUICmdType> types) {
        ConfUIDispatcher.getInstance().addUIHandler(handler, types);
    }

    public static void unregister(Object owner, ZmUISessionType sessionType, WeakConfInnerHandlerBase<?> handler, Set<ZmConfInnerMsgType> types) {
        ConfUIDispatcher.getInstance().removeInnerHandler(handler, types);
    }

    public static void unregister(Object owner, ZmUISessionType sessionType, WeakConfUIHandler<?> handler, Set<ZmConfUICmdType> types) {
        ConfUIDispatcher.getInstance().removeUIHandler(handler, types);
    }
}
