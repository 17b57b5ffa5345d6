/*
 * Wraps one object in a one-element array and returns ImmutableLists' list of it.
 */
package app.api;

import app.config.ImmutableLists;

import java.util.List;

public abstract class ObjectListHolder {

    public static List of(Object element) {
        Object[] array = {element};
        return ImmutableLists.toUnmodifiableList(array);
    }
}
