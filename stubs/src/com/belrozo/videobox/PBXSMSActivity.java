// Stand-in for the meeting engine (native, not available): PBXSMSActivity, with only the members the meeting UI calls.
package com.belrozo.videobox;

import java.util.ArrayList;
import us.zoom.uicommon.activity.ZMActivity;

public class PBXSMSActivity {
    public static void show(ZMActivity a0, ArrayList<String> a1) { }
}
