// Stand-in for the meeting module's UI command plumbing (not available): what a UI command is (its
// type) and for which UI session. (b is the name some callers use for getType.)
package us.zoom.proguard;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

public class ConfUICmdKey {
    private final ZmUISessionType sessionType;
    private final ZmConfUICmdType type;

    public ConfUICmdKey(ZmUISessionType sessionType, ZmConfUICmdType type) {
        this.sessionType = sessionType;
        this.type = type;
    }

    public ZmUISessionType getSessionType() { return sessionType; }
    public ZmConfUICmdType getType() { return type; }
    public ZmConfUICmdType getCmdType() { return type; }
    public ZmConfUICmdType b() { return type; }

    @Override
    public String toString() { return "ConfUICmdKey{" + sessionType + ", " + type + "}"; }
}
