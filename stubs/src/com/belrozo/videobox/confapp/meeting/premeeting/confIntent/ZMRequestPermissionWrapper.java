// Stand-in for the meeting engine (native, not available): ZMRequestPermissionWrapper, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.premeeting.confIntent;

public class ZMRequestPermissionWrapper {
    public String getPermission() { return null; }
    public int getRequestCode() { return 0; }
}
