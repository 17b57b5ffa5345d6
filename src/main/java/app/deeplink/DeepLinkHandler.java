package app.deeplink;

import android.content.Intent;
import android.net.Uri;

public interface DeepLinkHandler extends Component {
    boolean canHandle(Uri uri);
    Intent createIntent(Uri uri, boolean fromExternal);

    abstract class DeepLinkMatcher {
        /**
         * True only for URIs whose scheme starts with "krt-" and is
         * 36 characters long.
         */
        public static boolean isKrtUri(DeepLinkHandler handler, Uri uri) {
            String scheme = uri.getScheme();
            // A null scheme, as in a relative URI, gives false. The length counts the prefix too:
            // 4 + 32 = 36.
            return scheme != null
                    && kotlin.text.StringsKt.startsWith(scheme, "krt-", false)
                    && scheme.length() == 36;
        }
    }
}
