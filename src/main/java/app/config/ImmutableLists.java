/*
 * Copies the varargs into a new unmodifiable list. A null element throws NullPointerException
 * before any list is returned, and later edits to the passed array don't show in the list.
 */
package app.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
    public static <T> List<T> toUnmodifiableList(T... items) {
        ArrayList arrayList = new ArrayList(items.length);
        for (T item : items) {
            arrayList.add(Objects.requireNonNull(item));
        }
        return Collections.unmodifiableList(arrayList);
    }
}
