/*
 * Null checks that throw at once: checkNotNull for provider results and checkBuilderRequirement
 * for unset builder values.
 */
package internal;

/** Argument checks of the update component. */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable provider");
        }
        return value;
    }

    public static void checkBuilderRequirement(Object value, Class<?> type) {
        if (value == null) {
            // The message names the type; for example, String.class gives "java.lang.String must
            // be set".
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
