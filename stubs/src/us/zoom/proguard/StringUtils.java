// Stand-in for the meeting module's string helpers (not available): null-safe emptiness, equality
// and defaulting.
package us.zoom.proguard;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) { return s == null || s.length() == 0; }
    public static boolean isEmptyOrNull(CharSequence s) { return isEmpty(s); }
    public static boolean isEqual(String a, String b) { return TextUtils.equals(a, b); }
    public static boolean equals(String a, String b) { return TextUtils.equals(a, b); }
    public static boolean isSameString(String a, String b) { return TextUtils.equals(a, b); }
    public static String safeString(String s) { return s == null ? "" : s; }
}
