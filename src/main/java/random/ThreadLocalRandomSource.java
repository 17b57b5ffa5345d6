package random;

import runtime.Preconditions;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
    private final ThreadLocalRandomStorage storage = new ThreadLocalRandomStorage();

    @Override
    public Random getRandom() {
        Object value = this.storage.get();
        // Fails with this message if the storage yields null, before the cast can run.
        Preconditions.checkNotNull(value, "implStorage.get()");
        return (Random) value;
    }
}
