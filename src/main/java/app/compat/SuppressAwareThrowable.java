/*
 * Records a suppressed exception either through the JVM's Throwable.addSuppressed or through the
 * inherited PlatformImplementations fallback, choosing by the Android SDK level. The level is read
 * by reflection once, in the nested holder's static initializer, the first time addSuppressed asks
 * for it, and every later call shares that value.
 */
package app.compat;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;

public abstract class SuppressAwareThrowable extends PlatformImplementations {
    /**
     * An unknown level (null) counts as high enough, so a JVM without android.os.Build takes the
     * native path. For example, a reading of 18 against minSdk 19 gives false.
     */
    private final boolean isSdkAtLeast(int minSdk) {
        Integer sdkInt = SdkVersion.sdkInt;
        return sdkInt == null || sdkInt.intValue() >= minSdk;
    }

    @Override
    public void addSuppressed(Throwable throwable, Throwable throwable2) {
        Intrinsics.checkNotNullParameter(throwable, "cause");
        Intrinsics.checkNotNullParameter(throwable2, "exception");
        // Level 19 is the lowest that uses the native call; any level below it hands the pair to
        // the superclass.
        if (isSdkAtLeast(19)) {
            throwable.addSuppressed(throwable2);
        } else {
            super.addSuppressed(throwable, throwable2);
        }
    }

    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer value;
            // Reflection keeps this class loadable where android.os.Build does not exist. Any
            // failure here, including a missing class or field, leaves the value null.
            try {
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Field field = buildVersion.getField("SDK_INT");
                Object rawValue = field.get(null);
                if (rawValue instanceof Integer) {
                    value = (Integer) rawValue;
                } else {
                    value = null;
                }
            } catch (Throwable ignored) {
                value = null;
            }
            // A zero or negative reading is treated like an unreadable one, so it also becomes
            // null and therefore selects the native path.
            sdkInt = (value != null && value.intValue() > 0) ? value : null;
        }
    }
}
