/*
 * Makes string ids from a random UUID through a static helper nested in the interface. The result
 * is the standard 36-character UUID text form.
 */
package app.json;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public interface IdGenerator {
    abstract class UuidHelper {
        private static String randomUuid(IdGenerator generator) {
            String it = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(it, "randomUUID().toString()");
            return it;
        }

        public static String generateId(IdGenerator generator) {
            return randomUuid(generator);
        }
    }
}
