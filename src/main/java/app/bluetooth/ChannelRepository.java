/*
 * A multi-purpose holder whose four untyped fields take a different meaning for each way it is
 * used. As a JkppConnection's acceptor, it opens an RFCOMM server socket and starts one daemon
 * thread to run the listening task. As a Firebase continuation, it forwards a finished task's
 * result to the instance id. With an AuthState, a ChannelManager or a PlaylogDatabase in its
 * fields, it reads and writes preferences, queries the channel database, and pages playlog rows
 * out as JSON. Built from a Throwable, it records the error's message, class and trimmed stack,
 * and links each cause into a chain.
 */
package app.bluetooth;

import app.channel.AccountCodec;
import app.channel.AuthState;
import app.channel.BaseEntry;
import app.channel.Channel;
import app.channel.DatabaseHelper;
import app.channel.PlayLogEntry;
import app.channel.PlaylogDatabase;
import app.core.AppContext;
import app.common.CommonUtils;

import crash.report.Lifecycle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelRepository implements SuccessContinuation {

    /**
     * The BluetoothHelper when listening, the FirebaseInstanceId for then, a ChannelManager for
     * the database methods, a Context for deleteFiles, or the exception's localized message when
     * built from a Throwable.
     */
    public Object owner;

    /**
     * The listening Thread, the first string for then, the AuthState for the preference methods,
     * or the exception class name.
     */
    public Object settings;

    /**
     * The BackgroundTask run by the listening thread, the second string for then, the
     * PlaylogDatabase for the playlog methods, or the stack frames with repeats removed.
     */
    public Object data;

    /**
     * The owning JkppConnection, the third string for then, or a ChannelRepository wrapping the
     * exception's cause, which is null at the end of the chain.
     */
    public Object extra;

    /**
     * A live thread from an earlier call makes this a no-op, and synchronized keeps two callers
     * from both finding no thread and opening two server sockets.
     */
    public synchronized void startListening() {
        Thread thread = (Thread) this.settings;
        if (thread != null && thread.isAlive()) {
            return;
        }
        BluetoothHelper delegate = (BluetoothHelper) this.owner;
        // JkppConnection's constructor sets owner under this object's lock, which this
        // synchronized method also holds.
        if (delegate == null) {
            throw new NullPointerException("Accessory Listener is null.");
        }
        try {
            // The server socket is registered under a fixed service name and the UUID held in the
            // helper's second field, then handed to the helper.
            delegate.swapServerSocket(
                    BluetoothAdapter.getDefaultAdapter()
                            .listenUsingRfcommWithServiceRecord(
                                    "JKPPAppService", (UUID) delegate.second));
        } catch (Exception error) {
            error.getMessage();
            // Any failure, including a null default adapter, is reported to the connection's
            // dispatcher as error code 7, and no thread is started.
            JkppConnection connection = (JkppConnection) this.extra;
            connection.eventDispatcher.onError(connection.self, 7, error);
            return;
        }

        // The thread is kept in settings so the next call can see whether it is still alive.
        thread = new Thread((BackgroundTask) this.data);
        this.settings = thread;
        String className = ChannelRepository.class.getName();
        StringBuilder sb = new StringBuilder(className).append(" ");
        // The name is this class name, a space, and the connection's suffix, which JkppConnection
        // sets to the empty string.
        thread.setName(sb.append(((JkppConnection) this.extra).threadSuffix).toString());
        ((Thread) this.settings).setDaemon(true);
        ((Thread) this.settings).start();
    }

    /**
     * When the preceding task succeeds, its result is passed to zzb as the fourth argument, after
     * the three strings held in settings, data and extra.
     */
    @Override
    public Task then(Object object) {
        return ((FirebaseInstanceId) this.owner)
                .zzb((String) this.settings, (String) this.data, (String) this.extra, (String) object);
    }

    public String getChannelDbVersion() {
        // Returns null when no version has been stored.
        return AppContext.getPreferences().getString("ch_db_version", null);
    }

    public void saveSessionId(String sessionId) {
        // The session id's bytes, in the platform default charset, are encrypted with a fixed key
        // and stored in the first preference file of the AuthState.
        AuthState authState = (AuthState) this.settings;
        byte[] data = sessionId.getBytes();
        String encrypted = new AccountCodec("0123456789012345").encrypt(data);
        SharedPreferences.Editor editor = ((SharedPreferences) authState.first).edit();
        // A null result from encrypt stores the empty string, which getSessionId reads back as no
        // session.
        if (encrypted == null) {
            editor.putString("session_id", "");
        } else {
            editor.putString("session_id", encrypted);
        }

        // commit finishes the disk write before returning, unlike the apply calls used elsewhere
        // in this class.
        editor.commit();
    }

    /**
     * Reverses saveSessionId. An empty stored value is returned as it is. Any other value is
     * decrypted with the same fixed key, and a null decryption still yields the empty string.
     */
    public String getSessionId() {
        String decoded = "";
        String sessionId = ((SharedPreferences) ((AuthState) this.settings).first)
                .getString("session_id", "");
        if ("".equals(sessionId)) {
            decoded = sessionId;
        } else {
            byte[] decryptedBytes = new AccountCodec("0123456789012345").decrypt(sessionId);
            if (decryptedBytes != null) {
                decoded = new String(decryptedBytes);
            }
        }
        return decoded;
    }

    /**
     * Stored in the first preference file, the same file that holds the session id and course id.
     */
    public void saveStorePaymentDisp(String value) {
        AuthState authState = (AuthState) this.settings;
        authState.putPref(
                (SharedPreferences) authState.first,
                "storepaymentdisp",
                value
        );
    }

    /**
     * The login id, account id, hash password and draft flag go to the second preference file.
     */
    public void saveLoginId(String value) {
        AuthState authState = (AuthState) this.settings;
        authState.putPref(
                (SharedPreferences) authState.second,
                "login_id",
                value
        );
    }

    public void saveCourseId(String value) {
        AuthState authState = (AuthState) this.settings;
        authState.putPref(
                (SharedPreferences) authState.first,
                "courseid",
                value
        );
    }

    /**
     * Stores the id as a one-element JSON array, [{"account_id": id}], encrypted with the key held
     * in authState.value. If building the JSON fails, nothing is written.
     */
    public void saveAccountId(String accountIdString) {
        AuthState authState = (AuthState) this.settings;
        JSONObject account;
        JSONArray accountArray = new JSONArray();
        try {
            account = new JSONObject();
            account.put("account_id", accountIdString);
        } catch (JSONException error) {
            return;
        }
        accountArray.put(account);
        String accountString = accountArray.toString();
        String encryptedAccount = new AccountCodec((String) authState.value).encrypt(accountString.getBytes());
        SharedPreferences.Editor editor = ((SharedPreferences) authState.second)
                .edit();
        // A null encryption result stores the empty string, never the plain JSON.
        if (encryptedAccount == null) {
            editor.putString("account_id", "");
        } else {
            editor.putString("account_id", encryptedAccount);
        }
        editor.commit();
    }

    public boolean isAccountChecked() {
        // Defaults to true when the flag has never been stored.
        return ((SharedPreferences) ((AuthState) settings).second).getBoolean("account_check", true);
    }

    public void saveHashPassword(String value) {
        AuthState authState = (AuthState) this.settings;
        authState.putPref(
                (SharedPreferences) authState.second,
                "hash_password",
                value
        );
    }

    public void saveDraftAccountFlag(String value) {
        AuthState authState = (AuthState) this.settings;
        authState.putPref(
                (SharedPreferences) authState.second,
                "draft_account_flag",
                value
        );
    }

    /**
     * Each call leaves a fresh DatabaseHelper: an existing one is closed and replaced first. Its
     * readable database is stored through the helper's owner, and an SQLiteException is rethrown
     * as the checked player exception.
     */
    public void openDatabase() throws UsenMusicPlayerException {
        ChannelManager channelManager = (ChannelManager) this.owner;
        DatabaseHelper databaseHelper = (DatabaseHelper) channelManager.third;
        Context context = (Context) channelManager.second;
        if (databaseHelper == null) {
            channelManager.third = new DatabaseHelper(channelManager, context);
        } else {
            databaseHelper.close();
            channelManager.third = null;
            channelManager.third = new DatabaseHelper(channelManager, context);
        }
        DatabaseHelper openedHelper = (DatabaseHelper) channelManager.third;
        try {
            openedHelper.owner.first = openedHelper.getReadableDatabase();
        } catch (SQLiteException error) {
            throw new UsenMusicPlayerException(error);
        }
    }

    /**
     * Runs under the manager's lock, like the other query methods on the manager, so their cursors
     * do not interleave.
     */
    public ArrayList getAllChannels() {
        ChannelManager channelManager = (ChannelManager) this.owner;
        ArrayList arrayList;
        synchronized (channelManager) {
            arrayList = new ArrayList();
            // Columns are read by position from select *, so the mapping depends on m_ch's column
            // order: 0 is the code, 1 the title, 5 the index, 6 the icon path and 7 the count.
            Cursor query = ((SQLiteDatabase) channelManager.first)
                    .rawQuery(
                            "select * from m_ch order by m_ch.sort_id asc, m_ch.f_sort_id asc, ch_cd asc",
                            null
                    );
            // The finally block closes the cursor even when a read throws.
            try {
                while (query.moveToNext()) {
                    Channel channel = new Channel();
                    channel.code = query.getString(0);
                    channel.title = query.getString(1);
                    query.getInt(3);
                    query.getInt(4);
                    channel.index = query.getInt(5);
                    channel.iconPath = query.getString(6);
                    channel.count = query.getInt(7);
                    arrayList.add(channel);
                }
            } finally {
                query.close();
            }
        }
        return arrayList;
    }

    /**
     * Uses the same column mapping as getAllChannels, limited to rows whose free_flag is the text
     * '1'.
     */
    public ArrayList getFreeChannels() {
        ChannelManager channelManager = (ChannelManager) this.owner;
        ArrayList arrayList;
        synchronized (channelManager) {
            arrayList = new ArrayList();
            Cursor query = ((SQLiteDatabase) channelManager.first)
                    .rawQuery(
                            "select * from m_ch where free_flag='1' order by m_ch.sort_id asc, m_ch.f_sort_id asc, ch_cd asc",
                            null
                    );
            try {
                while (query.moveToNext()) {
                    Channel channel = new Channel();
                    channel.code = query.getString(0);
                    channel.title = query.getString(1);
                    query.getInt(3);
                    query.getInt(4);
                    channel.index = query.getInt(5);
                    channel.iconPath = query.getString(6);
                    channel.count = query.getInt(7);
                    arrayList.add(channel);
                }
            } finally {
                query.close();
            }
        }
        return arrayList;
    }

    public ArrayList getMenuItems() {
        ChannelManager channelManager = (ChannelManager) this.owner;
        ArrayList arrayList;
        synchronized (channelManager) {
            arrayList = new ArrayList();
            // The inner join drops any menu entry whose ch_cd has no m_ch row. Rows come ordered
            // by group and then by menu number.
            Cursor query = ((SQLiteDatabase) channelManager.first)
                    .rawQuery(
                            "select menu.ch_group, menu.ch_menu_no, menu.ch_menu_name, menu.ch_cd, ch.jacket_path from t_ch_menu menu inner join m_ch ch ON menu.ch_cd = ch.ch_cd order by menu.ch_group asc, menu.ch_menu_no asc",
                            null
                    );
            try {
                while (query.moveToNext()) {
                    BaseEntry ed = new BaseEntry();

                    ed.group = query.getString(0);
                    ed.menuNo = query.getString(1);
                    ed.name = query.getString(2);
                    // Column 3, the channel code, goes to channelName, and column 4, the jacket
                    // path, goes to code.
                    ed.channelName = query.getString(3);
                    ed.code = query.getString(4);
                    arrayList.add(ed);
                }
            } finally {
                query.close();
            }
        }
        return arrayList;
    }

    /**
     * Maps each category number to the count, as text, of that category's channels in the given
     * genre. For example, if the genre holds channel A (categories 1 and 2) and channel B
     * (category 1), the result is {1:"2", 2:"1"}, plus "0" for every other category.
     */
    public HashMap getCategoryCounts(String genreNo) {
        ChannelManager channelManager = (ChannelManager) this.owner;
        synchronized (channelManager) {
            HashMap hashMap = new HashMap();
            StringBuilder sb = new StringBuilder();
            // The left join keeps categories that have no matching channel; their cnt column is
            // NULL, and the loop turns it into "0".
            sb.append(
                            "SELECT mcc.ch_ctg_no,mcc.ch_ctg_name,mcc.sort_id,cnt FROM m_ch_category mcc LEFT JOIN " +
                            " (SELECT ch_ctg_no,count(*) AS cnt " +
                            " FROM t_ch_category INNER JOIN " +
                            "  (SELECT ch_cd " +
                            "  FROM t_ch_genre " +
                            "  WHERE ch_genre_no = ?"
                    )
                    .append("  ) tcg ON t_ch_category.ch_cd = tcg.ch_cd GROUP BY ch_ctg_no ) tcc " +
                            "ON mcc.ch_ctg_no= tcc.ch_ctg_no " +
                            "ORDER BY mcc.sort_id asc, mcc.ch_ctg_no asc");
            String sql = sb.toString();

            Cursor query = ((SQLiteDatabase) channelManager.first)
                    .rawQuery(sql, new String[]{String.valueOf(genreNo)});
            try {
                while (query.moveToNext()) {
                    String groupNo = query.getString(0);
                    String count = query.getString(3);
                    if (count == null) {
                        count = "0";
                    } else if ("null".equals(count) || "".equals(count)) {
                        count = "0";
                    }
                    hashMap.put(groupNo, count);
                }
            } finally {
                query.close();
            }
            return hashMap;
        }
    }

    /**
     * Works like getCategoryCounts with the roles swapped: for each genre, it counts the channels
     * that belong to the given category.
     */
    public HashMap getGenreCounts(String categoryNo) {
        ChannelManager channelManager = (ChannelManager) this.owner;
        synchronized (channelManager) {
            HashMap hashMap = new HashMap();
            StringBuilder sb = new StringBuilder();
            sb.append(
                            "SELECT mcg.ch_genre_no,mcg.ch_genre_name,mcg.sort_id,cnt FROM m_ch_genre mcg LEFT JOIN " +
                            " (SELECT ch_genre_no,count(*) AS cnt " +
                            " FROM t_ch_genre INNER JOIN " +
                            "  (SELECT ch_cd " +
                            "  FROM t_ch_category " +
                            "  WHERE ch_ctg_no = ?"
                    )
                    .append("  ) tcc ON t_ch_genre.ch_cd = tcc.ch_cd GROUP BY ch_genre_no ) tcg " +
                            "ON mcg.ch_genre_no= tcg.ch_genre_no " +
                            "ORDER BY mcg.sort_id asc, mcg.ch_genre_no asc");
            String sql = sb.toString();

            Cursor query = ((SQLiteDatabase) channelManager.first)
                    .rawQuery(sql, new String[]{String.valueOf(categoryNo)});
            try {
                while (query.moveToNext()) {
                    String groupNo = query.getString(0);
                    String count = query.getString(3);
                    if (count == null) {
                        count = "0";
                    } else if ("null".equals(count) || "".equals(count)) {
                        count = "0";
                    }
                    hashMap.put(groupNo, count);
                }
            } finally {
                query.close();
            }
            return hashMap;
        }
    }

    /**
     * Only the channel codes are kept, as a JSON array of strings such as ["c1","c2"]. apply
     * writes to disk in the background.
     */
    public void saveFavoriteList(List channels) {
        ArrayList codes = new ArrayList();
        for (Channel channel : (List<Channel>) channels) {
            codes.add(channel.code);
        }
        String favoriteJson = new JSONArray(codes).toString();
        SharedPreferences.Editor editor = AppContext.getPreferences().edit();
        editor.putString("FavoriteList", favoriteJson);
        editor.apply();
    }

    /**
     * Rebuilds channels that carry only a code. A missing or empty value gives an empty list,
     * while malformed JSON throws.
     */
    public ArrayList getFavoriteList() throws JSONException {
        ArrayList list = new ArrayList();
        String favoriteJson = AppContext.getPreferences().getString("FavoriteList", "");
        if (!TextUtils.isEmpty(favoriteJson)) {
            JSONArray array = new JSONArray(favoriteJson);
            for (int i = 0; i < array.length(); i++) {
                list.add(new Channel(array.getString(i)));
            }
        }
        return list;
    }

    /**
     * A missing history reads as "", and new JSONArray rejects that with a JSONException passed to
     * the caller.
     */
    public ArrayList getHistoryList() throws JSONException {
        ArrayList codeList = new ArrayList();
        String historyJson = AppContext.getPreferences().getString("historyList", "");
        JSONArray array = new JSONArray(historyJson);
        int i = 0;
        // Each element must be a JSON object. For example, {"channel":"c1","date":"d"} gives code
        // c1 and note d, and an absent key leaves that field as set above.
        for (; i < array.length(); ++i) {
            JSONObject object = array.getJSONObject(i);
            Channel channel = new Channel(0);
            channel.checked = false;
            channel.visible = true;
            channel.hidden = false;
            channel.note = "";
            if (object != null) {
                try {
                    if (object.has("channel")) {
                        channel.code = object.getString("channel");
                    }
                    if (object.has("date")) {
                        channel.note = object.getString("date");
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                }
            }
            codeList.add(channel);
        }
        return codeList;
    }

    /**
     * owner must be a Context here, and every element must be a File. Each deletion is logged
     * through CommonUtils before the file is deleted.
     */
    public void deleteFiles(List fileList) {
        int size = fileList.size();
        int i = 0;
        for (; i < size; ++i) {
            Object file = fileList.get(i);
            ((File) file).getName();
            CommonUtils.logCachedFileDeletion((Context) this.owner);
            ((File) file).delete();
        }
    }

    /**
     * Returns the message for the id, or null when no database is open or no row matches. Only the
     * first matching row is used.
     */
    public String getMessage(String messageId) {
        ChannelManager channelManager = (ChannelManager) this.owner;
        synchronized (channelManager) {
            String sql = "SELECT message FROM m_message where message_id = ?";
            SQLiteDatabase database = (SQLiteDatabase) channelManager.first;
            String message = null;
            if (database != null) {
                Cursor query = database.rawQuery(sql, new String[]{String.valueOf(messageId)});
                try {
                    if (query.moveToNext()) {
                        message = query.getString(0);
                    }
                } finally {
                    query.close();
                }
            }
            return message;
        }
    }

    public void deleteLoggedRange() {
        // Deletes the inclusive _id range that the last buildPlayLogJson recorded, from type up to
        // state, so it must follow that call. For example, after a batch with ids 5 through 14,
        // rows 5 to 14 are removed, including any rows the JSON left out.
        PlaylogDatabase playlogDb = (PlaylogDatabase) this.data;
        SQLiteDatabase database = (SQLiteDatabase) playlogDb.database;
        if (database != null) {
            database.delete("playlog", "_id BETWEEN " + Integer.toString(playlogDb.type) + " AND " + Integer.toString(playlogDb.state), null);
        }
    }

    /**
     * Reads at most ten playlog rows and records the first and last _id in type and state for
     * deleteLoggedRange. Returns null when the table is empty or toJson fails.
     */
    public String buildPlayLogJson() {
        PlaylogDatabase playlogDb = (PlaylogDatabase) this.data;

        ArrayList list = new ArrayList();
        SQLiteDatabase database = (SQLiteDatabase) playlogDb.database;
        String json = null;
        Cursor cursor = database
                .rawQuery("select _id,content_id, pl_start_time, start_time, duration, account_id, account_div, login_time, channel_cd, contruct_cd, os_app_version from playlog LIMIT 10", null);
        if (cursor.moveToFirst()) {
            playlogDb.type = cursor.getInt(0);
            do {
                PlayLogEntry entry = new PlayLogEntry();
                entry.contentId = cursor.getString(1);
                entry.plStartTime = cursor.getString(2);
                entry.startTime = cursor.getString(3);
                entry.duration = cursor.getString(4);
                entry.accountId = cursor.getString(5);
                // account_div is read as an int and sent as its decimal text.
                entry.accountDiv = Integer.toString(cursor.getInt(6));
                entry.loginTime = cursor.getString(7);
                entry.channelCd = cursor.getString(8);
                entry.constructCd = cursor.getString(9);
                entry.osAppVersion = cursor.getString(10);
                // A row with any of these fields equal to "" is left out of the JSON, though its
                // _id still falls inside the recorded range. A SQL NULL reads as null, not "", so
                // it passes this check.
                if (!"".equals(entry.contentId)
                        && !"".equals(entry.plStartTime)
                        && !"".equals(entry.startTime)
                        && !"".equals(entry.duration)
                        && !"".equals(entry.channelCd)
                        && !"".equals(entry.constructCd)
                        && !"".equals(entry.osAppVersion)) {
                    list.add(entry);
                }
            } while (cursor.moveToNext());

            // The loop ends past the last row, so moveToLast returns to that row to record its _id
            // as the upper bound.
            cursor.moveToLast();
            playlogDb.state = cursor.getInt(0);
            cursor.close();
            // If toJson fails, type and state are already set even though null is returned.
            try {
                json = PlaylogDatabase.toJson(list);
            } catch (UsenMusicPlayerException error) {
                error.printStackTrace();
            }
        } else {
            cursor.close();
        }
        return json;
    }

    public void clearChannelPrefs() {
        SharedPreferences.Editor editor = AppContext.getPreferences().edit();
        editor.remove("last_channel");
        editor.apply();
        // apply updates the in-memory preferences at once, so the reads below already see the
        // removed keys as absent.
        SharedPreferences.Editor editor2 = AppContext.getPreferences().edit();
        editor2.remove("FavoriteList");
        editor2.apply();
        AppContext.getPreferences().getString("last_channel", "");
        AppContext.getPreferences().getString("FavoriteList", "");
    }

    /**
     * Recurses on each cause, so extra holds one wrapper per cause down the chain and ends in
     * null.
     */
    public ChannelRepository(Throwable error, Lifecycle printer) {
        ChannelRepository causeWrapper;
        this.owner = error.getLocalizedMessage();
        this.settings = error.getClass().getName();
        this.data = printer.removeRepeatedFrames(error.getStackTrace());
        Throwable sourceException = error.getCause();
        if (sourceException != null) {
            causeWrapper = new ChannelRepository(sourceException, printer);
        } else {
            causeWrapper = null;
        }
        this.extra = causeWrapper;
    }

    /**
     * Leaves every field null. JkppConnection fills the fields itself when it uses this as its
     * acceptor.
     */
    public ChannelRepository() {
    }

}
