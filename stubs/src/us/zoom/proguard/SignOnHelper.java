// Stand-in for the meeting engine (native, not available): SignOnHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class SignOnHelper {
    public static boolean isWebSignedOn() { return false; }
}
