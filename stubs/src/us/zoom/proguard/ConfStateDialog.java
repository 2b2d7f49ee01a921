// Stand-in for the meeting engine (native, not available): ConfStateDialog, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class ConfStateDialog {
    public static void dismiss(FragmentManager a0) { }
}
