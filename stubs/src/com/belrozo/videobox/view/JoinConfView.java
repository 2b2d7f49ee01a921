// Stand-in for the meeting engine (native, not available): JoinConfView, with only the members the meeting UI calls.
package com.belrozo.videobox.view;

import us.zoom.uicommon.activity.ZMActivity;

public class JoinConfView {
    public static class JoinErrorDialog {
        public static void show(ZMActivity a0, String a1) { }
    }
}
