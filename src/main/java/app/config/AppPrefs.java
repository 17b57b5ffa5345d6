/*
 * Stores the app's settings, login data, coupon dates and game point totals through static getters
 * and setters over the default SharedPreferences of the application context. Every accessor
 * fetches the preferences afresh through getPreferences, and when no context is available it does
 * nothing or returns false, 0, null or an empty string. Dates are saved as Gson JSON strings, and
 * coupon dates go under keys built from a shared prefix. Each write is committed synchronously,
 * one key at a time. clearLoginData and clearLoginCookieAndTime remove groups of keys, and
 * cleanupOldPreferences drops every key outside the known set once, guarded by a stored flag.
 */
package app.config;

import app.common.DateUtils;

import com.google.gson.Gson;

import android.preference.PreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranolix.app.msrc.RunwayChannelApp;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AppPrefs {
    /**
     * Key names are the stored identity of each value, so renaming one orphans existing data.
     * cleanupOldPreferences keeps only the keys it lists, so a new key must also join its keep
     * list, or a value written before the first cleanup run is deleted.
     */
    private static final String SETTINGS_APP_USER_ID = "key_settings_app_user_id";
    /**
     * Prefix for per-coupon keys built by buildCouponKey. Because of the trailing underscore,
     * SETTINGS_COUPON2 does not start with it, so the prefix checks never match that key.
     */
    private static final String SETTINGS_COUPON_PREFIX = "key_settings_coupon_";
    private static final String SETTINGS_COUPON2 = "key_settings_coupon";
    private static final String SETTINGS_START_POPUP_DISPLAY_INFO = "key_settings_start_popup_display_info";
    private static final String SETTINGS_RC_USER_ID = "key_settings_rc_user_id";
    private static final String SETTINGS_LOGIN_ID = "key_settings_login_id";
    private static final String SETTINGS_PASSWORD = "key_settings_password";
    private static final String SETTINGS_LOGIN_COOKIE = "key_settings_login_cookie";
    private static final String SETTINGS_LOGIN_TIME = "key_settings_login_time";
    private static final String SETTINGS_USE_PASS_CODE_LOCK = "key_settings_use_pass_code_lock";
    private static final String SETTINGS_PASS_CODE = "key_settings_pass_code";
    private static final String SETTINGS_USE_FINGERPRINT_LOCK = "key_settings_use_pass_code_lock_fingerprint";
    private static final String SETTINGS_PREVIEW_MODE_ENABLED = "Key_settings_preview_mode";
    private static final String SETTINGS_PREVIEW_DATE = "key_settings_preview_datetime";
    private static final String SETTINGS_SILVER_EGG_COOKIE = "key_settings_silver_egg_cookie";
    /**
     * Set to true once cleanupOldPreferences has run. It is in that method's keep list, so the
     * cleanup never deletes its own marker.
     */
    private static final String SETTINGS_CLEANUP_202301 = "key_settings_cleanup_202301";
    private static final String GAME_LAST_OPENED = "key_game_last_opened";
    private static final String GAME_THIS_MONTH_TOTAL_POINT = "key_game_this_month_total_point";
    private static final String GAME_NEXT_MONTH_TOTAL_POINT = "key_game_next_month_total_point";
    private static final String GAME_MONTH_TOTAL_POINT_SAVED = "key_game_month_total_point_saved";

    /**
     * Removes the login identifiers, password, cookie and login time, plus every coupon date key.
     * The app user id, lock settings, preview settings and game data stay. Keys come from a
     * snapshot of getAll, and the removals are staged in one editor, so a single commit applies
     * them together.
     */
    public static void clearLoginData() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            // The startsWith test catches every key made by buildCouponKey, whatever store and
            // coupon codes it holds.
            if (key.equals(SETTINGS_RC_USER_ID) ||
                    key.equals(SETTINGS_LOGIN_ID) ||
                    key.equals(SETTINGS_PASSWORD) ||
                    key.equals(SETTINGS_LOGIN_COOKIE) ||
                    key.equals(SETTINGS_LOGIN_TIME) ||
                    key.startsWith(SETTINGS_COUPON_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Narrower than clearLoginData: only the cookie and login time go, while the login id,
     * password and coupon dates stay stored.
     */
    public static void clearLoginCookieAndTime() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            if (key.equals(SETTINGS_LOGIN_COOKIE) ||
                    key.equals(SETTINGS_LOGIN_TIME)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public static boolean isPassCodeLockEnabled() {
        return getBooleanPref(SETTINGS_USE_PASS_CODE_LOCK, false);
    }

    public static boolean isFingerprintLockEnabled() {
        return getBooleanPref(SETTINGS_USE_FINGERPRINT_LOCK, false);
    }

    // A coupon stored with the far-future date counts as never expiring.
    public static boolean isCouponPermanent(String storeCode, String couponCode) {
        Date d = getCouponDate(storeCode, couponCode);
        // A coupon with no stored date is reported as not permanent.
        if (d == null) return false;
        Date permanentDate = DateUtils.parseDefault("9999-12-31 23:59:59");
        // compareTo must return exactly 0, so only a date equal to the parsed value to the
        // millisecond counts. A date one second earlier is treated as an ordinary expiry.
        return d.compareTo(permanentDate) == 0;
    }

    /**
     * Compares only the calendar day. Both sides are yyyy-MM-dd strings, so any time on the day
     * saved by saveMonthTotalPointDate matches. A missing saved date gives false.
     */
    public static boolean isMonthTotalSavedOn(Date specifiedDate) {
        String s = DateUtils.formatDate(specifiedDate, "yyyy-MM-dd");
        String saved = getMonthTotalPointSavedDate();
        if (saved == null) return false;
        return s.equals(saved);
    }

    public static boolean isPreviewModeEnabled() {
        // Defaults to true when the key was never written; hasPreviewMode tells an explicit
        // setting apart from this default.
        return getBooleanPref(SETTINGS_PREVIEW_MODE_ENABLED, true);
    }

    private static boolean getBooleanPref(String key, boolean defValue) {
        SharedPreferences prefs = getPreferences();
        // Without a context the result is false whatever defValue is, so isPreviewModeEnabled also
        // reads false in that case.
        if (prefs == null) return false;
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Each save helper opens its own editor and commits synchronously, so the value is written
     * when the method returns. The boolean result of commit is not checked.
     */
    private static void saveBoolean(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reports whether the key exists at all, which lets the point getters return null instead of
     * the 0 default.
     */
    private static boolean hasPref(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return false;
        return prefs.contains(key);
    }

    /**
     * A Date is kept as the JSON string Gson makes of it, in Gson's default date format. Saving
     * null stores the JSON text null, which getDatePref reads back as a null Date.
     */
    private static void saveDate(String key, Date value) {
        Gson jsonAdapter = new Gson();
        String json = jsonAdapter.toJson(value);
        saveString(key, json);
    }

    /**
     * Reads back what saveDate wrote. A missing key gives a null string, which Gson turns into a
     * null Date. Parsing relies on the same default date format that was used when writing.
     */
    private static Date getDatePref(String key) {
        String json = getStringPref(key);
        Gson jsonAdapter = new Gson();
        return (Date)jsonAdapter.fromJson(json, Date.class);
    }

    public static Date getGameLastOpened() {
        return getDatePref(GAME_LAST_OPENED);
    }

    public static void saveGameLastOpened(Date value) {
        saveDate(GAME_LAST_OPENED, value);
    }

    public static void setPassCodeLockEnabled(boolean value) {
        saveBoolean(SETTINGS_USE_PASS_CODE_LOCK, value);
    }

    public static void setFingerprintLockEnabled(boolean value) {
        saveBoolean(SETTINGS_USE_FINGERPRINT_LOCK, value);
    }

    public static boolean hasPreviewMode() {
        return hasPref(SETTINGS_PREVIEW_MODE_ENABLED);
    }

    public static void setPreviewMode(boolean value) {
        saveBoolean(SETTINGS_PREVIEW_MODE_ENABLED, value);
    }

    /**
     * Fetches the default SharedPreferences from the application context on every call. It returns
     * null only when that context is not available, and each caller treats that as a no-op or a
     * default.
     */
    private static SharedPreferences getPreferences() {
        Context context = RunwayChannelApp.getAppContext();
        if (context == null) return null;
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getStringPref(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return null;
        return prefs.getString(key, null);
    }

    private static void saveString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveInt(String key, int value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static void saveLong(String key, long value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 0 stands for both a stored zero and a missing key; callers that need to tell them apart
     * check hasPref first.
     */
    private static int getIntPref(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return 0;
        return prefs.getInt(key, 0);
    }

    /**
     * Returns 0 when the key or the context is missing, so getLoginTime reads 0 until a login time
     * is saved.
     */
    private static long getLongPref(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return 0;
        return prefs.getLong(key, 0);
    }

    public static Date getCouponDate(String storeCode, String couponCode) {
        String key = buildCouponKey(storeCode, couponCode);
        return getDatePref(key);
    }

    public static void saveCouponDate(String storeCode, String couponCode, Date value) {
        String key = buildCouponKey(storeCode, couponCode);
        saveDate(key, value);
    }

    public static void saveAppUserId(String value) {
        saveString(SETTINGS_APP_USER_ID, value);
    }

    public static String getAppUserId() {
        return getStringPref(SETTINGS_APP_USER_ID);
    }

    public static void saveRcUserId(String value) {
        saveString(SETTINGS_RC_USER_ID, value);
    }

    public static String getRcUserId() {
        return getStringPref(SETTINGS_RC_USER_ID);
    }

    public static void saveLoginId(String value) {
        saveString(SETTINGS_LOGIN_ID, value);
    }

    public static String getLoginId() {
        return getStringPref(SETTINGS_LOGIN_ID);
    }

    public static void savePassword(String password) {
        saveString(SETTINGS_PASSWORD, password);
    }

    public static String getPassword() {
        return getStringPref(SETTINGS_PASSWORD);
    }

    /**
     * Builds the per-coupon key. Store S1 with coupon C9 gives key_settings_coupon_S1_C9, while a
     * null or empty coupon code gives key_settings_coupon_S1. A null store code is formatted as
     * the text null.
     */
    private static String buildCouponKey(String storeCode, String couponCode) {
        String code = storeCode;
        if (couponCode != null && !couponCode.isEmpty()) {
            code = String.format(Locale.US, "%s_%s", storeCode, couponCode);
        }
        return String.format(Locale.US, "%s%s", SETTINGS_COUPON_PREFIX, code);
    }

    public static void saveLoginCookie(String value) {
        saveString(SETTINGS_LOGIN_COOKIE, value);
    }

    public static String getLoginCookie() {
        // A missing cookie reads as an empty string rather than null; getPassCode and
        // getSilverEggCookie do the same.
        String v = getStringPref(SETTINGS_LOGIN_COOKIE);
        if (v == null) v = "";
        return v;
    }

    public static void saveLoginTime(long value) {
        saveLong(SETTINGS_LOGIN_TIME, value);
    }

    public static long getLoginTime() {
        return getLongPref(SETTINGS_LOGIN_TIME);
    }

    public static Date getPreviewDatetime() {
        return getDatePref(SETTINGS_PREVIEW_DATE);
    }

    public static void savePreviewDatetime(Date value) {
        saveDate(SETTINGS_PREVIEW_DATE, value);
    }

    public static String getPassCode() {
        String v = getStringPref(SETTINGS_PASS_CODE);
        if (v == null) v = "";
        return v;
    }

    public static void savePassCode(String code) {
        saveString(SETTINGS_PASS_CODE, code);
    }

    public static String getSilverEggCookie() {
        String v = getStringPref(SETTINGS_SILVER_EGG_COOKIE);
        if (v == null) v = "";
        return v;
    }

    public static void saveSilverEggCookie(String cookie) {
        saveString(SETTINGS_SILVER_EGG_COOKIE, cookie);
    }

    public static JSONArray getStartPopupDisplayInfo() throws JSONException {
        String json = getStringPref(SETTINGS_START_POPUP_DISPLAY_INFO);
        // Returns null when nothing, or an empty string, is stored. Malformed stored text makes
        // the JSONArray constructor throw JSONException to the caller.
        if (json == null || json.isEmpty()) return null;
        return new JSONArray(json);
    }

    public static void saveStartPopupDisplayInfo(JSONArray value) {
        // Stores the array's JSON text, which getStartPopupDisplayInfo parses back. toString is
        // called on value, so it must be non-null.
        saveString(SETTINGS_START_POPUP_DISPLAY_INFO, value.toString());
    }

    public static Integer getThisMonthTotalPoint() {
        // Returns null when no total has been saved or no context exists, so a stored 0 stays
        // distinct from having no value.
        if (!hasPref(GAME_THIS_MONTH_TOTAL_POINT)) return null;
        return getIntPref(GAME_THIS_MONTH_TOTAL_POINT);
    }

    public static void saveThisMonthTotalPoint(Integer value) {
        // value is unboxed into the int parameter of saveInt, so it must be non-null; the same
        // holds for saveNextMonthTotalPoint.
        saveInt(GAME_THIS_MONTH_TOTAL_POINT, value);
    }

    public static Integer getNextMonthTotalPoint() {
        if (!hasPref(GAME_NEXT_MONTH_TOTAL_POINT)) return null;
        return getIntPref(GAME_NEXT_MONTH_TOTAL_POINT);
    }

    public static void saveNextMonthTotalPoint(Integer value) {
        saveInt(GAME_NEXT_MONTH_TOTAL_POINT, value);
    }

    public static String getMonthTotalPointSavedDate() {
        // Returns the yyyy-MM-dd text written by saveMonthTotalPointDate, or null if none was
        // saved.
        return getStringPref(GAME_MONTH_TOTAL_POINT_SAVED);
    }

    public static void saveMonthTotalPointDate(Date value) {
        String s = DateUtils.formatDate(value, "yyyy-MM-dd");
        saveString(GAME_MONTH_TOTAL_POINT_SAVED, s);
    }

    // One-time removal of every key not in the known set; a flag marks it as done.
    public static void cleanupOldPreferences() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;

        // Returns early once the flag is set, so the removal pass runs at most once for a given
        // preferences store after a successful commit.
        if (prefs.getBoolean(SETTINGS_CLEANUP_202301, false)) return;

        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keys = prefs.getAll().keySet();
        for (String key : keys) {
            // Keep list: every key constant in this class plus any coupon-prefixed key. Anything
            // else is removed, including keys that other code wrote into the same default
            // preferences.
            if (!key.equals(SETTINGS_CLEANUP_202301) &&
                    !key.equals(SETTINGS_APP_USER_ID) &&
                    !key.equals(SETTINGS_RC_USER_ID) &&
                    !key.equals(SETTINGS_LOGIN_ID) &&
                    !key.equals(SETTINGS_PASSWORD) &&
                    !key.equals(SETTINGS_START_POPUP_DISPLAY_INFO) &&
                    !key.startsWith(SETTINGS_COUPON_PREFIX) &&
                    !key.equals(SETTINGS_USE_PASS_CODE_LOCK) &&
                    !key.equals(SETTINGS_PASS_CODE) &&
                    !key.equals(SETTINGS_USE_FINGERPRINT_LOCK) &&
                    !key.equals(SETTINGS_PREVIEW_MODE_ENABLED) &&
                    !key.equals(SETTINGS_PREVIEW_DATE) &&
                    !key.equals(SETTINGS_LOGIN_COOKIE) &&
                    !key.equals(SETTINGS_LOGIN_TIME) &&
                    !key.equals(SETTINGS_SILVER_EGG_COOKIE) &&
                    !key.equals(SETTINGS_COUPON2) &&
                    !key.equals(GAME_LAST_OPENED) &&
                    !key.equals(GAME_THIS_MONTH_TOTAL_POINT) &&
                    !key.equals(GAME_NEXT_MONTH_TOTAL_POINT) &&
                    !key.equals(GAME_MONTH_TOTAL_POINT_SAVED)) {
                editor.remove(key);
            }
        }
        // The flag is written through the same editor as the removals, so one commit applies the
        // flag and the deletions together.
        editor.putBoolean(SETTINGS_CLEANUP_202301, true);
        editor.commit();
    }
}
