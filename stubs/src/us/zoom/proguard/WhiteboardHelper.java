// Stand-in for the meeting engine (native, not available): WhiteboardHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class WhiteboardHelper {
    public static void open(Context a0, String a1) { }
}
