// Stand-in for the meeting engine (native, not available): MMCommentsLauncher, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import androidx.fragment.app.Fragment;

public class MMCommentsLauncher {
    public static void show(Fragment a0, MMContentMessageAnchorInfo a1) { }
}
