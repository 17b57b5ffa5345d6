/*
 * Builds an event whose type is CrashType's default "native_app_crashed" and which carries the
 * given value map.
 */
package app.crash;

import kotlin.jvm.internal.Intrinsics;

import app.event.Event;

import java.util.Map;

final class CrashEvent extends Event {
    public CrashEvent(Map values) {
        super(new CrashType(null, 1, null), values, null, 4, null);
        Intrinsics.checkNotNullParameter(values, "values");
    }
}
