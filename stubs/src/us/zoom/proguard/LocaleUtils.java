// Stand-in for the meeting engine (native, not available): LocaleUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class LocaleUtils {
    public static void reportError(String a0) { }
}
