// Stand-in for the meeting engine (native, not available): ZmPollingActivity, with only the members the meeting UI calls.
package com.belrozo.videobox;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmPollingActivity extends ZMActivity {
}
