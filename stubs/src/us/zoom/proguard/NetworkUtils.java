// Stand-in for the meeting engine (native, not available): NetworkUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context a0) { return false; }
}
