// Stand-in for the meeting engine (native, not available): InviteBuddyHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;
import androidx.fragment.app.FragmentManager;

public class InviteBuddyHelper {
    public static void show(Activity a0, FragmentManager a1, Object a2, String[] a3, Object a4, Object a5, Object a6, Object a7, Object a8, int a9) { }
}
