package content;

/**
 * Content passed through a Catalog transform; opaque to the app.
 */
public interface Content {
}
