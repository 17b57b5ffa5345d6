package session;

/**
 * Request handed to a Session or resolved by a Catalog; opaque to the app.
 */
public interface SessionRequest {
}
