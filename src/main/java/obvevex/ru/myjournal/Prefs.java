/*
 * Static helpers that read and write single values in one private SharedPreferences file named
 * "preferences", fetched from the App instance on every call. Writers use apply, so a change is
 * visible to reads at once while the disk write happens in the background. Readers return a fixed
 * default when a key is absent.
 */
package obvevex.ru.myjournal;

import android.content.Context;
import android.content.SharedPreferences;

import obvevex.ru.myjournal.api.pojo.user_permissions.PermissionTypes;

public class Prefs {
    final public static String KEY_TOKEN = "token";
    final public static String KEY_LOGIN = "login";
    final public static String KEY_PASSWORD = "password";
    final public static String KEY_SERVER_NAME = "server_name";
    final public static String KEY_SERVER_URL = "server_url";
    final public static String KEY_ESIA_MODE = "esia_login";
    final public static String KEY_FIO = "fio";
    public static final String USER_APP_SETTINGS = "app_settings";
    public static final String PERMISSIONS = "permissions";

    private static final String PREFS_NAME = "preferences";

    /**
     * Clears the login, password, token and full name at logout; the server name and URL, ESIA
     * mode, app settings and permissions stay stored.
     */
    public static void logoutClearPrefs() {
        removePref(Prefs.KEY_LOGIN);
        removePref(Prefs.KEY_PASSWORD);
        removePref(Prefs.KEY_TOKEN);
        removePref(Prefs.KEY_FIO);
    }

    public static String getPref(String key) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return mSettings.getString(key, "");
    }

    /**
     * Permission values are stored under the enum constant's name; an absent one reads as an empty
     * string.
     */
    public static String getPref(PermissionTypes.PermissionsID id){
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mSettings.getString(id.name(), "");
    }
    public static void addPref(String key, String value) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores a boolean exactly as addPrefBoolean does.
     */
    public static void addPref(String key, boolean value) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void removePref(String key) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void addPrefBoolean(String key, boolean value) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void addPrefInt(String key, int value) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns -1 when the key is absent, so -1 reads as absent unless -1 itself was stored.
     */
    public static int getPrefInt(String key) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mSettings.getInt(key, -1);
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBooleanPref(String key) {
        SharedPreferences mSettings;
        mSettings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mSettings.getBoolean(key, false);
    }
}
