// Stand-in for the meeting engine (native, not available): PreferenceUtil, with only the members the meeting UI calls.
package us.zoom.libtools.storage;

public class PreferenceUtil {
    public static boolean readBooleanValue(String a0, boolean a1) { return a1; }
}
