// Stand-in for the meeting engine (native, not available): MakeCallHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.Fragment;

public class MakeCallHelper {
    public static String[] checkPermissionsForMakeCall(Fragment a0) { return new String[0]; }
    public static void makeCall(String a0, Object a1) { }
}
