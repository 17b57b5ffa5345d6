/*
 * Supplies RandomSource with the calling thread's own Random from a ThreadLocal, so draws on
 * different threads never share one generator's state.
 */
package random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
    private final ThreadLocalRandomStorage storage = new ThreadLocalRandomStorage();

    @Override
    public Random getRandom() {
        Object value = this.storage.get();
        // initialValue always returns a new Random, so this check passes on every thread.
        Intrinsics.checkNotNull(value, "implStorage.get()");
        return (Random) value;
    }

    /**
     * One java.util.Random per thread, created on the thread's first use.
     */
    private static final class ThreadLocalRandomStorage extends ThreadLocal<Random> {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    }
}
