// Stand-in for the meeting engine (native, not available): CloudDocumentHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;

public class CloudDocumentHelper {
    public static void showDashboard(Activity a0, boolean a1) { }
}
