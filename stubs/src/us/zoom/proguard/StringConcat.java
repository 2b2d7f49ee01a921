// Stand-in for the meeting module's string helpers (not available): joins the parts' string forms
// into one string; the other concat and join helpers of the module use it.
package us.zoom.proguard;

public class StringConcat {
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(part);
        return sb.toString();
    }

    /** concat under the name the join-flow view uses. */
    public static String a(Object... parts) { return concat(parts); }
}
