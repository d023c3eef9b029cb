package torrolix.com.httb.torrolix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags and values in one SharedPreferences file. Missing keys read as false, 0 or "".
 * Android keeps one SharedPreferences per file, so every instance sees the same values.
 */
public class PreferencesManager {

    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("track_the_bite", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
