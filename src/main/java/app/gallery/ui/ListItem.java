package app.gallery.ui;

/**
 * Base of the gallery entries: a FileItem (movie) or an ImageItem.
 */
public abstract class ListItem {
}
