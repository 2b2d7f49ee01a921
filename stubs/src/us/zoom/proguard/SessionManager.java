// Stand-in for the meeting module's UI sessions (not available): the kind of UI session in front;
// the conference's main screen.
package us.zoom.proguard;

import com.belrozo.videobox.conference.context.ZmUISessionType;

public class SessionManager {
    public static ZmUISessionType getCurrentSessionType() { return ZmUISessionType.Main_Thumbnail; }
}
