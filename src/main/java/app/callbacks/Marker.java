package app.callbacks;

/**
 * Declares no methods; implementing it only adds the kotlin.Function supertype.
 */
public interface Marker extends kotlin.Function<Object> {
}
