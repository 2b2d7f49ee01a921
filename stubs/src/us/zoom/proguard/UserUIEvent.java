// Stand-in for the meeting engine (native, not available): UserUIEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.data.ZmConfViewMode;

public class UserUIEvent {
    public ZmConfViewMode getViewMode() { return null; }
    public boolean isHideConnecting() { return false; }
}
