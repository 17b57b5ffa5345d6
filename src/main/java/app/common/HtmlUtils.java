/*
 * Turns an HTML string into styled text using the legacy mode, which separates block elements with
 * blank lines.
 */
package app.common;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlUtils {

    public static Spanned fromHtml(String html) {
        Spanned parsed = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);

        return parsed;
    }
}
