/*
 * Wraps one item in an unmodifiable single-element list via ImmutableLists.
 */
package app.fragment2;

import java.util.List;

import app.config.ImmutableLists;

public abstract class ListFactory {
    public static List of(Object item) {
        return ImmutableLists.toUnmodifiableList(new Object[]{item});
    }
}
