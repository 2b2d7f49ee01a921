// Stand-in for the meeting module's UI sessions (not available): signs a UI session up for (and
// off) the UI commands it takes.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.Set;

public class ZmUISessionMgr {
    public void registerUICmds(ZmBaseUISession session, Set<ZmConfUICmdType> types) {
        ConfUIDispatcher.getInstance().addUIHandler(session, types);
    }

    public void unregisterUICmds(ZmBaseUISession session, Set<ZmConfUICmdType> types) {
        ConfUIDispatcher.getInstance().removeUIHandler(session, types);
    }
}
