/*
 * Immutable, Serializable size record for one movie, read from JSON and built only through
 * fromJson because the constructor is private.
 */
package app.product;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONObject;

import app.common.JsonUtils;

public class MovieSize implements Serializable {

    @NonNull
    private final String movieId;

    @Nullable
    private final String height;

    @Nullable
    private final String size;

    private MovieSize(@NonNull String movieId, @Nullable String height, @Nullable String size) {
        this.movieId = movieId;
        this.height = height;
        this.size = size;
    }

    /**
     * Reads all three keys but returns null only when movie_id comes back null. An empty movie_id
     * string is accepted, and height or size may stay null.
     */
    public static @Nullable MovieSize fromJson(@NonNull JSONObject obj) {
        String movieId = JsonUtils.optStringOrNull(obj, "movie_id");
        String height = JsonUtils.optStringOrNull(obj, "height");
        String size = JsonUtils.optStringOrNull(obj, "size");
        if (movieId == null) {
            return null;
        }
        return new MovieSize(movieId, height, size);
    }

    public @Nullable String getHeight() {
        return this.height;
    }

    public @NonNull String getMovieId() {
        return this.movieId;
    }

    public @Nullable String getSize() {
        return this.size;
    }
}
