// Stand-in for the meeting engine (native, not available): ConfActivityHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class ConfActivityHelper {
    public void attach(ZMActivity a0) { }
    public void detach() { }
}
