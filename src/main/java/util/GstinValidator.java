package util;

import java.util.regex.Pattern;

/**
 * Checks an Indian GST identification number: two-digit state code, the holder's PAN (five
 * letters, four digits, a letter), the entity number, "Z", and a check character computed from the
 * first fourteen characters (base 36, weights alternating 1 and 2).
 */
public final class GstinValidator {
    private static final Pattern FORMAT = Pattern.compile("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]");
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private GstinValidator() {
    }

    public static boolean isValid(String gstin) {
        if (gstin == null) return false;
        String value = gstin.trim().toUpperCase();
        if (!FORMAT.matcher(value).matches()) return false;
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int product = CHARS.indexOf(value.charAt(i)) * (i % 2 == 0 ? 1 : 2);
            sum += product / 36 + product % 36;
        }
        int check = (36 - sum % 36) % 36;
        return value.charAt(14) == CHARS.charAt(check);
    }
}
