// Stand-in for the meeting engine (native, not available): IZmMeetingService, with only the members the meeting UI calls.
package us.zoom.module.api.meeting;

import android.widget.FrameLayout;

public class IZmMeetingService {
    public boolean requestWhiteboardPermission(FrameLayout a0, String a1, int a2) { return false; }
}
