// Stand-in for the meeting engine (native, not available): BitmapUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap decodeFile(String a0, int a1, boolean a2, boolean a3) { return null; }
}
