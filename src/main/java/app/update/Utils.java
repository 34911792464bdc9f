/*
 * Null check for provider results: gives back the value unchanged, else throws
 * NullPointerException.
 */
package app.update;

public final class Utils {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a provider");
        }
        return value;
    }
}
