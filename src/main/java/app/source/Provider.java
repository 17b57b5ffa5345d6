package app.source;

/**
 * Source handed to a GreetingItem; opaque to the app.
 */
public interface Provider {
}
