// Stand-in for the meeting engine (native, not available): ZmMimeTypeUtils, with only the members the meeting UI calls.
package us.zoom.libtools.utils;

import android.content.Context;
import java.io.File;

public class ZmMimeTypeUtils {
    public static void copyText(Context a0, CharSequence a1) { }
    public static void dialNumber(Context a0, String a1) { }
    public static boolean isFileOpenable(Context a0, File a1) { return false; }
}
