// Stand-in for the meeting engine (native, not available): AttachmentAdapter, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class AttachmentAdapter {
    public static void sendRouteResult(String a0, String a1, FragmentManager a2, String a3) { }
}
