/*
 * Holds a non-null event type string; the mask constructor puts "native_app_crashed" in its place
 * whenever bit 1 is set.
 */
package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.event.EventType;

final class CrashType implements EventType {
    private final String value;

    public CrashType(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    // Bit 1 of the mask selects the default value
    public CrashType(String value, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 discards the given value, even null; mask 0 passes the value on to the
        // null check.
        this((mask & 1) != 0 ? "native_app_crashed" : value);
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
