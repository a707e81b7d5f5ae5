package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.util.HashMap;

/**
 * The app's main preferences (the default SharedPreferences of the application context). Keys kept
 * here: historyList, last_channel, FavoriteList, ch_db_version, database_name, off_timer,
 * repeat_timer, and the basic-auth pair user / pass for the app's own web pages.
 */
public final class AppContext {

    private AppContext() {
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(UsenApplication.appContext);
    }

    /**
     * Basic-auth credentials for the app's own host, under the keys "user" and "pass"; a value not
     * stored is null.
     */
    public static HashMap<String, Object> basicAuthCredentials() {
        SharedPreferences prefs = getPreferences();
        HashMap<String, Object> credentials = new HashMap<String, Object>();
        credentials.put("user", prefs.getString("user", null));
        credentials.put("pass", prefs.getString("pass", null));
        return credentials;
    }
}
