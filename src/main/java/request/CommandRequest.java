/*
 * Reads a remote's list request from JSON into public fields. cmd_id and ch_type are required, and
 * each optional field is read only when its key is present, so an absent one keeps null or 0.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list request from the remote (cmd_id 21, 31, 32): ch_type picks the list, group_cd the group
 * it belongs to. from_ch and to_ch page it: offset is the first index and limit the index after the
 * last; either may be left out (0). sub_group_cd, when sent, is a group of the other kind to narrow
 * the list by (a category within a genre, a genre within a category, as cmd_id 32 lists them);
 * without it subGroupCode stays null.
 */
public final class CommandRequest {
    public int cmdId;
    public int type;
    public String groupCode;
    public String subGroupCode;
    public int offset;
    public int limit;

    /**
     * A missing or non-numeric cmd_id or ch_type throws JSONException.
     */
    public CommandRequest(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.cmdId = jsonObject.getInt("cmd_id");
        this.type = jsonObject.getInt("ch_type");
        if (jsonObject.has("group_cd")) {
            this.groupCode = jsonObject.getString("group_cd");
        }
        if (jsonObject.has("sub_group_cd")) {
            this.subGroupCode = jsonObject.getString("sub_group_cd");
        }
        // Presence is checked first because getInt throws on a missing key. A from_ch or to_ch
        // that is present but not numeric still throws.
        if (jsonObject.has("from_ch")) {
            this.offset = jsonObject.getInt("from_ch");
        }
        if (jsonObject.has("to_ch")) {
            // limit is exclusive: from_ch 1 and to_ch 3 ask for the items at indices 1 and 2.
            this.limit = jsonObject.getInt("to_ch");
        }
    }
}
