package app.ui;

import kotlin.text.StringsKt;

/**
 * Checks that a value is non-empty and contains no space.
 */
public final class TokenValidator {

    public static final TokenValidator INSTANCE = new TokenValidator();

    private TokenValidator() {
    }

    public static boolean isValid(String token) {
        // Null and empty strings are rejected here, before StringsKt.indexOf is called.
        if (token == null || token.length() == 0) {
            return false;
        }
        // Any space makes the value invalid.
        return StringsKt.indexOf(token, ' ', 0, false) < 0;
    }
}
