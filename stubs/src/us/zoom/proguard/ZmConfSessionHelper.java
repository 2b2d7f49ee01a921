// Stand-in for the meeting engine (native, not available): ZmConfSessionHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmConfSessionHelper {
    public static Object getCurrentSession() { return null; }
}
