// Stand-in for the meeting engine (native, not available): PrefKeyHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class PrefKeyHelper {
    public static String getUserKey(String a0) { return a0; }
}
