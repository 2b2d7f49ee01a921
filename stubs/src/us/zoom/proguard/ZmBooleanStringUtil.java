// Stand-in for the meeting module's string helpers (not available): concat under the name some
// callers use (see StringConcat).
package us.zoom.proguard;

public class ZmBooleanStringUtil {
    public static String concat(Object... parts) { return StringConcat.concat(parts); }
}
