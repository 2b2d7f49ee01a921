// Stand-in for the meeting module's UI command plumbing (not available): registers (a) or, with
// unregister true, removes a view's UI command handler.
package us.zoom.proguard;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.Set;

public class ConfUiCommandRegistry {
    public static void a(Object owner, ZmUISessionType sessionType, WeakConfUIHandler<?> handler, Set<ZmConfUICmdType> types) {
        a(owner, sessionType, handler, types, false);
    }

    public static void a(Object owner, ZmUISessionType sessionType, WeakConfUIHandler<?> handler, Set<ZmConfUICmdType> types, boolean unregister) {
        if (unregister) {
            ConfUIDispatcher.getInstance().removeUIHandler(handler, types);
        } else {
            ConfUIDispatcher.getInstance().addUIHandler(handler, types);
        }
    }
}
