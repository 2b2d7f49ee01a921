// Stand-in for the meeting engine (native, not available): ImageShareSupport, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class ImageShareSupport {
    public static boolean isSupported(Context a0) { return false; }
}
