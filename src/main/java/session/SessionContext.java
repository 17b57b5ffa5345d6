package session;

/**
 * Context a Session is attached with; opaque to the app.
 */
public interface SessionContext {
}
