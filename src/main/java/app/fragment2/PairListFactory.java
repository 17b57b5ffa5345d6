/*
 * Wraps two elements, in the given order, in an unmodifiable list via ImmutableLists.
 */
package app.fragment2;

import java.util.List;

import app.config.ImmutableLists;

public abstract class PairListFactory {
    public static List of(Object element1, Object element2) {
        return ImmutableLists.toUnmodifiableList(new Object[]{element1, element2});
    }
}
