// Stand-in for the meeting engine (native, not available): OrientationPolicy, with only the members the meeting UI calls.
package us.zoom.proguard;

public class OrientationPolicy {
    public static boolean isRotationAllowed() { return false; }
}
