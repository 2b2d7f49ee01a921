// Stand-in for the meeting engine (native, not available): CloudAnnoHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class CloudAnnoHelper {
    public static void release() { }
}
