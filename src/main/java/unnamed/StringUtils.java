package unnamed;

/**
 * Provides utility functions for string manipulation.
 */
public abstract class StringUtils {
    /**
     * Never returns null, so callers can use the result without their own null check.
     */
    public static String trimToEmpty(String value) {
        // If value is null, return empty string
        if (value == null) {
            return "";
        }

        // Return trimmed version of value
        return value.trim();
    }
}
