// Stand-in for the meeting engine (native, not available): ZmTipDialogUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class ZmTipDialogUtils {
    public static void show(FragmentManager a0, ZmTipMessage a1) { }
}
