// Stand-in for the meeting engine (native, not available): StickerHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import java.io.File;

public class StickerHelper {
    public static void save(File a0) { }
    public static boolean isStickerFile(String a0) { return false; }
}
