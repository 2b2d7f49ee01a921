// Stand-in for the meeting engine (native, not available): MMChatLauncher, with only the members the meeting UI calls.
package com.belrozo.videobox.fragment;

import androidx.fragment.app.Fragment;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;

public class MMChatLauncher {
    public static void show(Fragment a0, MMContentMessageAnchorInfo a1, boolean a2, int a3) { }
}
