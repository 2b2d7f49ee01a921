// Stand-in for the meeting engine (native, not available): ChatPreviewListener, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.view.View;

public interface ChatPreviewListener {
    void onChatPreviewRemove(View a0, ChatPreview a1, int a2);
}
