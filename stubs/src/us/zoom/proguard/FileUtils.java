// Stand-in for the meeting engine (native, not available): FileUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class FileUtils {
    public static boolean fileExists(String a0) { return false; }
}
