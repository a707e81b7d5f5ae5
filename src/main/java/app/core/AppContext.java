/*
 * Reads the default preferences and builds the JSON replies sent to the remote control. Each
 * builder fills a fresh JSONObject, adds the request's cmd_id where there is a request, and
 * returns the object as a string. A JSONException from put, or a cast or parse failure on input of
 * the wrong kind, propagates to the caller and no reply is produced. The group and channel-count
 * builders accept a null group list. The channel list builder does not.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galreno.smart.sumahodeusen.app.UsenApplication;

import app.channel.Channel;
import app.channel.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.CommandRequest;

/**
 * The app's main preferences (the default SharedPreferences of the application context). Keys kept
 * here: historyList, last_channel, FavoriteList, ch_db_version, database_name, off_timer,
 * repeat_timer, and the basic-auth pair user / pass for the app's own web pages.
 */
public final class AppContext {

    /**
     * Private constructor, because the class has only static members.
     */
    private AppContext() {
    }

    public static SharedPreferences getPreferences() {
        // Relies on UsenApplication.appContext being set before the first call.
        return PreferenceManager.getDefaultSharedPreferences(UsenApplication.appContext);
    }

    /**
     * Basic-auth credentials for the app's own host, under the keys "user" and "pass"; a value not
     * stored is null.
     */
    public static HashMap<String, Object> basicAuthCredentials() {
        SharedPreferences prefs = getPreferences();
        HashMap<String, Object> credentials = new HashMap<String, Object>();
        // The map always holds both keys, even when both values are null, so callers must test the
        // values and not containsKey.
        credentials.put("user", prefs.getString("user", null));
        credentials.put("pass", prefs.getString("pass", null));
        return credentials;
    }

    /**
     * The remote's handshake reply (cmd_id 1): 0 accepted, 1 not signed in, 2 unsupported version.
     */
    public static String buildStatusResponse(int status) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd_id", 1);
        // status is written as given. Nothing here limits it to 0, 1 or 2.
        jsonObject.put("status", status);
        return jsonObject.toString();
    }

    /**
     * A channel list for the remote, in the shape of the other channel lists: each channel's title
     * and ch_cd under ch_list, and the request's cmd_id.
     */
    public static String buildListResponse(CommandRequest request, List channels) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (Object item : channels) {
            // Every element must be a Channel, or the cast throws ClassCastException.
            Channel channel = (Channel) item;
            JSONObject entry = new JSONObject();
            // In org.json, put with a null value removes the key, so a channel with a null title
            // or code gives an entry without that field.
            entry.put("title", channel.title);
            entry.put("ch_cd", channel.code);
            jsonArray.put(entry);
        }
        jsonObject.put("ch_list", jsonArray);
        // cmd_id repeats the request's value, so the remote can match this reply to its command.
        jsonObject.put("cmd_id", request.cmdId);
        return jsonObject.toString();
    }

    /**
     * A list of menu groups for the remote, in the shape of the top-level list: every group is
     * given ch_type chType, which the remote sends back to list that group's channels, so each has
     * a channel list next. A list not loaded yet (null) gives no groups.
     */
    public static String buildGroupResponse(CommandRequest request, List groups, int chType) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (groups != null) {
            for (Object item : groups) {
                // Every element must be a MenuItem, or the cast throws ClassCastException.
                MenuItem group = (MenuItem) item;
                JSONObject entry = new JSONObject();
                entry.put("name", group.name);
                entry.put("description", group.description);
                // Every group gets the same chType, the value the remote sends back to ask for
                // that group's channels.
                entry.put("ch_type", chType);
                entry.put("group_cd", group.groupCode);
                entry.put("has_next_ch", true);
                jsonArray.put(entry);
            }
        }
        jsonObject.put("ch_group", jsonArray);
        jsonObject.put("cmd_id", request.cmdId);
        return jsonObject.toString();
    }

    /**
     * Groups with their channel counts for the remote: each group's name and group_cd, and under
     * ch_count the count that counts holds for its code (a map of group code to count text, as
     * getCategoryCounts and getGenreCounts give), 0 when it has none. null counts count 0.
     */
    public static String buildChannelResponse(CommandRequest request, ArrayList groups, Object counts) throws JSONException {
        // The cast needs counts to be a HashMap or null. Any other type throws ClassCastException
        // before any output is built.
        HashMap countMap = (HashMap) counts;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (groups != null) {
            for (Object item : groups) {
                MenuItem group = (MenuItem) item;
                JSONObject entry = new JSONObject();
                entry.put("name", group.name);
                entry.put("group_cd", group.groupCode);
                // For example, with counts holding 01 mapped to 12, group code 01 gives ch_count
                // 12, and a group code missing from counts gives 0.
                String count = countMap != null ? (String) countMap.get(group.groupCode) : null;
                // Integer.parseInt throws NumberFormatException on text such as 12a, which ends
                // the whole response.
                entry.put("ch_count", count != null ? Integer.parseInt(count) : 0);
                jsonArray.put(entry);
            }
        }
        jsonObject.put("ch_group", jsonArray);
        jsonObject.put("cmd_id", request.cmdId);
        return jsonObject.toString();
    }
}
