/*
 * Turns outgoing messages into JSON text with org.json. buildEvent makes a cmd_id 53 event, and
 * buildChunk makes a reply that carries one piece of a value and repeats a ChunkRequest's cmd_id,
 * contents_id and kind. Each call builds a fresh JSONObject and returns its string, so the two
 * methods share no state.
 */
package protocol;

import org.json.JSONException;
import org.json.JSONObject;

import request.ChunkRequest;

/**
 * Builds the JSON messages the app pushes to the remote on its own.
 */
public final class MessageBuilder {

    /**
     * An event for the remote (cmd_id 53): event_id is the event number the code maps to, event_cd
     * the code (such as "AE0006") and message the text shown for it.
     */
    public static String buildEvent(int type, String code, String text) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd_id", 53);
        jsonObject.put("event_id", type);
        jsonObject.put("event_cd", code);
        jsonObject.put("message", text);
        return jsonObject.toString();
    }

    /**
     * One piece of a requested value, answering request's cmd_id for its contents_id and kind.
     * status 0 means the value is still being loaded, 1 that data holds piece index of total
     * (0 of 0 when sent whole), 2 that there is no such value. data is left out when null.
     */
    public static String buildChunk(ChunkRequest request, String data, int index, int total, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The reply reuses the request's cmd_id, contents_id and kind, so the remote can match it
        // to what it asked for.
        jsonObject.put("cmd_id", request.cmdId);
        jsonObject.put("contents_id", request.key);
        jsonObject.put("kind", request.kind);
        jsonObject.put("status", status);
        // Index and total are written for every status, not only for status 1.
        jsonObject.put("chunk_index", index);
        jsonObject.put("chunk_total", total);
        if (data != null) {
            jsonObject.put("data", data);
        }
        return jsonObject.toString();
    }
}
