// Stand-in for the meeting engine (native, not available): ZmCheckExistingCall, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.premeeting.joinscene;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmCheckExistingCall {
    public ZmCheckExistingCall(ZMActivity a0, long a1) {}
}
