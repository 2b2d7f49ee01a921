// Stand-in for the meeting engine (native, not available): GreenRoomTransformActivity, with only the members the meeting UI calls.
package com.belrozo.videobox;

import android.app.Activity;
import us.zoom.proguard.BeginJoinOrLeaveInfo;
import us.zoom.uicommon.activity.ZMActivity;

public class GreenRoomTransformActivity extends ZMActivity {
    public static void show(Activity a0, BeginJoinOrLeaveInfo a1) { }
}
