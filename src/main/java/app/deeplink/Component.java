package app.deeplink;

/**
 * Marker for the SDK modules (deep-link handlers, trackers, sessions ...).
 */
public interface Component {
}
