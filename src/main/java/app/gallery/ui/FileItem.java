/*
 * Wraps one MovieSize as a gallery list entry, which the holder shows as a movie icon and hands
 * back on click.
 */
package app.gallery.ui;

import app.product.MovieSize;

public class FileItem extends ListItem {

    public static FileItem of(MovieSize video) {
        return new FileItem(video);
    }

    private final MovieSize video;

    private FileItem(MovieSize video) {
        this.video = video;
    }

    public MovieSize getFile() {
        return video;
    }

}
