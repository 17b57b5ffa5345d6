package app.config;

import android.net.Uri;

import java.util.Locale;

/**
 * HTML page that plays one product movie, loaded with loadData by the detail pager and by the
 * full-screen movie screen.
 */
public abstract class BaseScreen {

    /**
     * Movies are served from the CDN as "<urlForCdn>/movie/<movie id>.mp4". The player fills the
     * page on a black background, starts muted (autoplay is only allowed muted) and loops.
     */
    public static String buildMovieHtml(String movieId) {
        String movieUrl = String.format(Locale.US, "%s/movie/%s.mp4", ApiEndpoints.urlForCdn, Uri.encode(movieId));
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no\">"
                + "<style>html,body{margin:0;padding:0;height:100%;background:#000;}"
                + "video{display:block;width:100%;height:100%;object-fit:contain;}</style></head><body>"
                + "<video src=\"" + movieUrl + "\" autoplay muted loop playsinline controls></video>"
                + "</body></html>";
    }
}
