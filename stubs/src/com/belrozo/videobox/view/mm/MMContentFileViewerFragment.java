// Stand-in for the meeting engine (native, not available): MMContentFileViewerFragment, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import us.zoom.uicommon.activity.ZMActivity;

public class MMContentFileViewerFragment {
    public static void show(ZMActivity a0, String a1, String a2, String a3, long a4, String a5, int a6, boolean a7) { }
    public static void show(ZMActivity a0, String a1, String a2, String a3, long a4, String a5, int a6) { }
}
