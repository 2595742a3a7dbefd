/*
 * Wraps one private SharedPreferences file in static getters and setters that fetch the file on
 * every call. Writes use apply(), so they reach memory at once and disk later, and a read right
 * after a put sees the new value. incrementInt is the one read-modify-write and is synchronized on
 * the class, so two increments through it never lose a count. isRegistered, isSignedIn and
 * isSyncEnabled derive the user's sign-in state from two keys.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.garveno.client.GarvenoApplication;

/**
 * The app's one preference store: a single SharedPreferences file read and written through static
 * helpers. The file is looked up from GarvenoApplication's context on each call, so it always
 * belongs to the running application.
 */
public final class Prefs {

    private static final String FILE_NAME = "garveno_prefs";

    private Prefs() {
    }

    public static SharedPreferences getPreferences() {
        // getSharedPreferences returns the same cached instance for a file name within a process,
        // so the per-call lookup does not reopen the file.
        return GarvenoApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Re-reads the file from storage, picking up values another process wrote. */
    @SuppressWarnings("deprecation")
    public static void reload() {
        // The returned instance is not kept; later reads still go through getPreferences.
        GarvenoApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /** Adds by to the stored int (0 when missing) and returns the new value. */
    public static synchronized int incrementInt(String key, int by) {
        // A missing key starts from 0, so the first incrementInt(key, 1) returns 1 and the second
        // returns 2.
        int value = getInt(key, 0) + by;
        putInt(key, value);
        return value;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /** True once VerificationFlow.finishVerification has marked the phone number verified. */
    public static boolean isRegistered() {
        // The key defaults to false, so a fresh install reads as not registered.
        return getBoolean("phone_number_verified", false);
    }

    /** Registered and holding the auth token the verification stored. */
    public static boolean isSignedIn() {
        // Both must hold: a verified number whose auth_token is missing still counts as signed
        // out.
        return isRegistered() && getString("auth_token", null) != null;
    }

    /** The friend finder syncs contacts only for a signed-in user, whose token the API needs. */
    public static boolean isSyncEnabled() {
        return isSignedIn();
    }
}
