// Stand-in for the meeting engine (native, not available): ConfActivityProvider, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfActivityProvider {
    public static Class<?> getConfActivityClass() { return null; }
}
