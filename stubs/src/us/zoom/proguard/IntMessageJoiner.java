// Stand-in for the meeting module's string helpers (not available): join under the name some
// callers use (see StringConcat).
package us.zoom.proguard;

public class IntMessageJoiner {
    public static String join(Object... parts) { return StringConcat.concat(parts); }
}
