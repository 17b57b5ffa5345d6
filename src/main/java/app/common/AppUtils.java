/*
 * Static helpers shared across the app: a user-agent string, 300 ms alpha fades, typed access to
 * the application object, a main-thread Handler, a flag read from two config sources,
 * JSON-to-Bundle conversion and width-based truncation. toBundle and toBundleList call each other,
 * so nested JSON objects become nested Bundles and arrays of objects become lists of Bundles.
 * Every member is static, so the class is used without instances.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranolix.app.msrc.RunwayChannelApp;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppPrefs;
import app.config.BrandRegistry;

public abstract class AppUtils {

    /**
     * The "_Prod" tag is fixed and only the version comes from AppInfo, so version name 1.2.0
     * gives "(RcAppAndroid_Prod/1.2.0)".
     */
    public static String getUserAgent(Context context) {
        return String.format("(RcAppAndroid%s/%s)", "_Prod", AppInfo.getVersionName(context));
    }

    public static void fadeIn(@NonNull View view) {
        fadeIn(view, null);
    }

    /**
     * Animates from whatever alpha the view has now up to 1 over 300 ms; the runnable, when given,
     * runs as the end action.
     */
    public static void fadeIn(@NonNull View view, Runnable runnable) {
        view.animate()
                .setDuration(300)
                .alpha(1f)
                .withEndAction(runnable)
                .start();
    }

    /**
     * Mirrors fadeIn but ends at alpha 0; the view keeps its visibility and layout space and only
     * becomes transparent.
     */
    public static void fadeOut(@NonNull View view, Runnable runnable) {
        view.animate()
                .setDuration(300)
                .alpha(0f)
                .withEndAction(runnable)
                .start();
    }

    /**
     * Throws InternalError rather than returning null when the Application is some other class, so
     * callers can use the result without a null check.
     */
    public static RunwayChannelApp getRunwayApp(final Activity activity) {
        Application app = activity.getApplication();
        if (!(app instanceof RunwayChannelApp)) {
            throw new InternalError();
        }
        return (RunwayChannelApp)app;
    }

    /**
     * Returns a new Handler on each call, bound to the main looper, so work posted to it runs on
     * the UI thread whichever thread calls this.
     */
    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * True only when the brand registry reports enabled and preview mode is on; the preference is
     * not read when the registry is disabled.
     */
    public static boolean isFeatureEnabled() {
        if (BrandRegistry.getInstance().getEnabled()) {
            return AppPrefs.isPreviewModeEnabled();
        }
        return false;
    }

    @NonNull
    public static ArrayList toBundleList(@NonNull JSONArray json) {
        ArrayList list = new ArrayList();
        final int length = json.length();
        for(int i = 0; i < length; ++i) {
            JSONObject item = json.optJSONObject(i);
            if (item != null) {
                list.add(toBundle(item));
            }
        }
        return list;
    }

    @NonNull
    public static Bundle toBundle(@NonNull JSONObject json) {
        Bundle bundle = new Bundle();
        // Each key is copied according to the runtime type of its value, and JSON null is stored
        // as a null String entry.
        Iterator keys = json.keys();

        while (keys.hasNext()) {
            String key = (String)keys.next();
            if (json.isNull(key)) {
                bundle.putString(key, null);
            } else {
                // A value of any type not tested below matches no branch, and its key is left out
                // of the Bundle.
                Object value = json.opt(key);
                if (value instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject)value));
                } else if (value instanceof JSONArray) {
                    bundle.putParcelableArrayList(key, toBundleList((JSONArray)value));
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean)value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String)value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer)value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long)value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double)value);
                }
            }
        }

        return bundle;
    }

    /**
     * Same width rule as the three-argument form, with no suffix added.
     */
    public static String truncateByWidth(String text, int maxWidht) {
        return truncateByWidth(text, maxWidht, null);
    }

    /**
     * A char whose one-char String encodes to more than one byte in the default charset (UTF-8 on
     * Android) counts as width 2, any other as 1. Chars are kept until the next one would push the
     * total past maxWidht. For example, "abあい" with maxWidht 4 runs a=1, b=2, あ=4, い=6, so the
     * loop stops at い and the result is "abあ".
     */
    public static String truncateByWidth(String text, int maxWidht, @Nullable String ellipsisSuffix) {
        String truncated = "";
        int widht = 0;
        final char[] chars = text.toCharArray();

        for(char c : chars) {
            String s = String.valueOf(c);
            int len = s.getBytes().length;
            if (len > 1) {
                widht += 2;
            } else {
                ++widht;
            }

            if (widht > maxWidht) {
                break;
            }

            // Builds the result one char at a time, so it is always a prefix of text.
            truncated = String.format("%s%c", truncated, c);
        }

        // The suffix is added only when something was cut, and it does not count toward maxWidht:
        // "abあい" with 4 and "…" gives "abあ…".
        if (ellipsisSuffix != null && !ellipsisSuffix.isEmpty() && !text.equals(truncated)) {
            truncated += ellipsisSuffix;
        }

        return truncated;
    }
}
