// Stand-in for the meeting engine (native, not available): ZmConfReturnHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class ZmConfReturnHelper {
    public static Object returnToConf(Context a0) { return null; }
}
