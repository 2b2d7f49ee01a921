// Stand-in for the meeting engine (native, not available): PermissionDialogHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class PermissionDialogHelper {
    public static void showDialog(FragmentManager a0, String a1) { }
}
