// Stand-in for the meeting engine (native, not available): PhoneFeatures, with only the members the meeting UI calls.
package us.zoom.proguard;

public class PhoneFeatures {
    public static boolean isCallingRestricted() { return false; }
    public static boolean isSmsEnabled() { return false; }
}
