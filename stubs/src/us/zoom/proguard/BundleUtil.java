// Stand-in for the meeting engine (native, not available): BundleUtil, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.os.Bundle;

public class BundleUtil {
    public static Bundle createBundle(String a0, String a1, String a2, int a3) { return null; }
}
