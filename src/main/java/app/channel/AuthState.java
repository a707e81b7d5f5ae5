/*
 * Carries three untyped slots shared by several callers, plus two SharedPreferences helpers that
 * work only on the prefs passed in and never touch the slots. The stream constructor fills the
 * slots for a link. The int constructor leaves all three null, so they must be assigned before
 * they are read.
 */
package app.channel;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Holder with three untyped slots; what they hold depends on the role it was made for.
 * Role 0 (PlaybackManager.authState): first = AccountInfo, second = AuthInfo of the session,
 * value = the id typed at login, saved as account id for a draft account.
 * Role 1 (ChannelRepository.settings): first = prefs "account_info", second = prefs
 * "account_info_sub", value = the key for the account id cipher.
 * Role 2 (host auth of a play response): first = access code, second = flat list of decrypt keys
 * (KEY_ID, KEY, IV, ...), value = unicast address.
 * Bluetooth link: first = device properties, second = input stream, value = output stream.
 */
public final class AuthState {
    public Object first;
    public Object second;
    public Object value;

    public AuthState(int role) {
    }

    /**
     * first starts as an empty map. The two streams are stored as given and are neither wrapped
     * nor opened.
     */
    public AuthState(InputStream in, OutputStream out) {
        this.first = new HashMap();
        this.second = in;
        this.value = out;
    }

    // An absent key reads as "".
    public String readString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    // commit() writes synchronously.
    public void putPref(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
