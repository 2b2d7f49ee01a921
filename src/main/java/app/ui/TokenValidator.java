package app.ui;

import ol.h_2;

/**
 * Checks that a value is non-empty and contains no space.
 */
public final class TokenValidator {

    public static final TokenValidator INSTANCE = new TokenValidator();

    private TokenValidator() {
    }

    public static boolean isValid(String token) {
        // Null and empty strings are rejected here, before h_2.Z is called.
        if (token == null || token.length() == 0) {
            return false;
        }
        // Any space makes the value invalid.
        return h_2.Z(token, ' ', 0, false, 6, null) < 0;
    }
}
