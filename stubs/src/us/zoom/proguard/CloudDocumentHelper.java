// Stand-in for the meeting engine (native, not available): CloudDocumentHelper, with only the members the meeting UI calls.
// The whiteboards dashboard opens as a sheet over the screen.
package us.zoom.proguard;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public class CloudDocumentHelper {
    public static void showDashboard(Activity activity, boolean shared) {
        if (activity instanceof FragmentActivity) WhiteboardDashboardSheet.show(((FragmentActivity) activity).getSupportFragmentManager());
    }
}
