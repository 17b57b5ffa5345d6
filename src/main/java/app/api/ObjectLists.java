package app.api;

import app.config.ImmutableLists;

import java.util.List;

abstract public class ObjectLists {

    // Returns a list holding just the given value
    public static List asList(Object value) {
        // Wraps the value in a one-element array, so the list always has size one.
        return ImmutableLists.toUnmodifiableList(new Object[]{value});
    }
}
