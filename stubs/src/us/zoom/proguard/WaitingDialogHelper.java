// Stand-in for the meeting engine (native, not available): WaitingDialogHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class WaitingDialogHelper {
    public static Object show(FragmentManager a0, Object a1, Object a2, boolean a3) { return null; }
}
