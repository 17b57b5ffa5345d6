package app.crash;

import B4.k_2;

import app.event.Event;

import java.util.Map;

final class CrashEvent extends Event {
    public CrashEvent(Map values) {
        // Mask 1 makes CrashType ignore the null value and use its default.
        super(new CrashType(null, 1, null), values, null, 4, null);
        k_2.f(values, "values");
    }
}
