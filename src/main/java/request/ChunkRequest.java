/*
 * Reads a remote's piece request from JSON into public fields. cmd_id and contents_id are
 * required, and the other fields get defaults.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A jacket request from the remote (cmd_id 12). key is the track's contents_id as sent in the
 * now-playing list, kind the form of the image wanted; together they name the cached value. The
 * value goes out in pieces of chunk_size characters: chunk_index asks for one piece, and a missing
 * or negative index for all of them. Without chunk_size (0) it goes out whole.
 */
public final class ChunkRequest {
    public int cmdId;
    public String key;
    public int kind;
    public int chunkSize;
    public int chunkIndex;

    /**
     * A missing cmd_id or contents_id throws JSONException.
     */
    public ChunkRequest(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.cmdId = jsonObject.getInt("cmd_id");
        this.key = jsonObject.getString("contents_id");
        // optInt also falls back to its default when the value can't be read as a number.
        this.kind = jsonObject.optInt("kind", 0);
        this.chunkSize = jsonObject.optInt("chunk_size", 0);
        // The default is -1 rather than 0 because 0 is a real piece index. A request without
        // chunk_index therefore asks for every piece.
        this.chunkIndex = jsonObject.optInt("chunk_index", -1);
    }
}
