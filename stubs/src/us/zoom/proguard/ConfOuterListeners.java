// Stand-in for the meeting engine (native, not available): ConfOuterListeners, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfOuterListeners {
    public static Object get(int a0) { return null; }
}
