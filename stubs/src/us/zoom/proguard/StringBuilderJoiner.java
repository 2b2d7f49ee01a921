// Stand-in for the meeting module's string helpers (not available): appends the parts to sb and
// returns the whole text.
package us.zoom.proguard;

public class StringBuilderJoiner {
    public static String join(StringBuilder sb, Object... parts) {
        for (Object part : parts) sb.append(part);
        return sb.toString();
    }
}
