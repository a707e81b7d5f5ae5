/*
 * Holds a type, a state and two untyped slots, and turns a list of PlayLogEntry records into a
 * JSON array string. The database slot carries either the constructor's text or, as
 * PlaylogDbHelper's close expects, a SQLiteDatabase; purchase holds a billing Purchase.
 */
package app.channel;

import com.android.billingclient.api.Purchase;
import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylogDatabase {
    public int type;
    public int state;
    public Object database;
    public Object purchase;

    public PlaylogDatabase(int type, int reserved, int state, String text, Purchase purchase) {
        this.type = type;
        this.state = state;
        this.database = text;
        this.purchase = purchase;
    }

    /**
     * Each entry becomes one object with short keys, for example contentId under c_cd and
     * constructCd under course; an empty list yields [].
     */
    public static String toJson(ArrayList<PlayLogEntry> entries) throws UsenMusicPlayerException {
        JSONArray jsonArray = new JSONArray();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            PlayLogEntry entry = (PlayLogEntry) it.next();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("c_cd", entry.contentId);
                jsonObject.put("start", entry.startTime);
                jsonObject.put("play_start", entry.plStartTime);
                jsonObject.put("play_time", entry.duration);
                jsonObject.put("account_id", entry.accountId);
                jsonObject.put("account_div", entry.accountDiv);
                jsonObject.put("login_time", entry.loginTime);
                jsonObject.put("ch", entry.channelCd);
                jsonObject.put("course", entry.constructCd);
                jsonObject.put("os", entry.osAppVersion);
                jsonArray.put(jsonObject);
                jsonArray.toString();
            } catch (JSONException e) {
                // Any JSONException from put stops the whole conversion and is rethrown wrapped,
                // so no partial array is returned.
                throw new UsenMusicPlayerException(e);
            }
        }
        jsonArray.toString();
        return jsonArray.toString();
    }

    public PlaylogDatabase() {
    }
}
