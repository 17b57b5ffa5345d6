package app.provider;

/**
 * Supplies an instance on each get().
 */
public interface Provider {
    Object get();
}
