// Stand-in for the meeting engine (native, not available): ConfRecreateState, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfRecreateState {
    public static void setRecreating(boolean a0) { }
}
