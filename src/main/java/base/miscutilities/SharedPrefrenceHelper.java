/*
 * Wraps the default SharedPreferences with string, integer and boolean access plus a reader for
 * the stored profile; every write commits synchronously.
 */
package base.miscutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/** Reads and writes the app's default preferences. */
public class SharedPrefrenceHelper {
    /** Where sign-in keeps the customer's profile, as SettingsModel JSON. */
    public static final String SETTING_MODEL = "SettingModel";

    private final SharedPreferences sp;

    public SharedPrefrenceHelper(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The signed-in customer's profile, or an empty one when nobody has signed in. */
    public SettingsModel getSettingModel() {
        // When no profile is stored, Gson returns null and the fallback below supplies an empty
        // profile.
        SettingsModel model = new Gson().fromJson(getVal(SETTING_MODEL), SettingsModel.class);
        return model != null ? model : new SettingsModel();
    }

    public String getVal(String key) {
        return sp.getString(key, "");
    }

    public void putVal(String key, String value) {
        // commit writes before returning, so the next reader sees the value at once, but it blocks
        // the calling thread.
        sp.edit().putString(key, value).commit();
    }

    public void putIntVal(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    /**
     * Absent keys read as false, so the service flag stays false until the service first starts.
     */
    public boolean getBoolVal(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolVal(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
