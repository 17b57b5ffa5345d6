package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store kept in a named SharedPreferences file.
 */
public final class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored value under key, or defaultValue when the key is absent.
     */
    public Object get(String key, Object defaultValue) {
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
