// Stand-in for the meeting engine (native, not available): SuspiciousLinkDialogs, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class SuspiciousLinkDialogs {
    public static void show(FragmentManager a0, String a1, String a2) { }
}
