// Stand-in for the meeting engine (native, not available): ConfTabletHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfTabletHelper {
    public static void setEnabled(boolean a0) { }
}
