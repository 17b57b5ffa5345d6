package util;

/**
 * Null-safe emptiness checks of strings.
 */
public abstract class StringChecks {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * A usable value: neither null nor empty (the same check as isNotEmpty).
     */
    public static boolean isValid(String value) {
        return !isEmpty(value);
    }
}
