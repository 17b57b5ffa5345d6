/*
 * Wraps one non-null value in an unmodifiable one-element list; a null value throws.
 */
package app.config;

import java.util.List;

public abstract class SingleItemLists {
    public static <T> List<T> wrapInList(T t) {
        return ImmutableLists.toUnmodifiableList(t);
    }
}
