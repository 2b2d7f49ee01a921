// Stand-in for the meeting engine (native, not available): MMChatsListView, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import java.util.List;
import us.zoom.proguard.IconSpanItem;

public class MMChatsListView {
    public static class ChatMenuItem {
        public ChatMenuItem(String a0, int a1) {}
        public ChatMenuItem(String a0, int a1, List<IconSpanItem> a2) {}
    }
}
