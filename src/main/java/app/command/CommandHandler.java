/*
 * Answers a JSON remote-control protocol carried over Bluetooth, in which each request arrives
 * with a numeric id. processRequest builds reply strings from the playback state, the channel
 * database and the playlist state, while handleCommand sends its own replies through the helper. A
 * session starts when checkConnection finds a stored session id and protocol version 1. disconnect
 * ends it: it broadcasts the disconnected state, restores the session timeout, stops online
 * playback and empties the shared CacheHolder. Artwork asked for by request 12 is either sent from
 * a stored value or loaded on a background thread, and sendValue splits it into pieces. The same
 * class also serves as a version lookup with a fallback, and as a one-shot settings loader whose
 * callers block in awaitSettings until loadSettings releases the latch.
 */
package app.command;

import app.channel.Channel;
import app.channel.DatabaseHelper;
import app.channel.QueueTrack;
import app.channel.MenuItem;
import app.channel.SceneItem;
import app.channel.SceneCategory;

import app.lifecycle.FabricDefaults;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.ChannelManager;

import app.cache.CacheHolder;

import app.core.AppContext;

import app.common.CommonUtils;
import app.common.SessionInfo;
import app.common.NetworkInfo;

import app.drawable.RemoteItemSource;

import app.events.ConnectionCallback;

import app.lifecycle.Kit;

import app.lifecycle.Dispatcher;
import app.lifecycle.Fabric;
import app.lifecycle.PrefixedContext;


import protocol.MessageBuilder;

import request.ChunkRequest;
import request.CommandRequest;

import app.ui.PlaybackManager;
import app.ui.ReceiverRegistrar;

import app.usen.codes.StatusCodes;

import app.bluetooth.RemoteTask;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import app.lifecycle.KitHelper;
import android.text.TextUtils;
import android.util.Log;

import app.bluetooth.RemoteStateReceiver;
import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three constructors set up three unrelated roles, and holder, gate, cache and initialized
 * mean something different in each. With a BluetoothHelper, holder is that helper, gate and cache
 * are RemoteItemSource instances, and initialized marks a live session after a handshake. With a
 * PrefixedContext, holder is read as a Context, gate is the fallback for getVersion(), and cache holds the
 * looked-up string. With no arguments, holder is an AtomicReference and gate a CountDownLatch, and
 * cache holds the SettingsController built by initSettings. Each method casts the fields for one
 * role only, so calling it on an instance built for another role fails with ClassCastException.
 */
public final class CommandHandler implements VersionProvider, ConnectionCallback {
    /**
     * Final, so the role chosen by the constructor cannot change; the methods cast it to
     * BluetoothHelper, Context or AtomicReference depending on that role.
     */
    public final Object holder;
    public final Object gate;
    /**
     * In the Bluetooth role, notifyDisconnected and sendEvent send nothing while this is false.
     * processRequest and handleCommand do not check it.
     */
    public boolean initialized;
    /**
     * Not final, because getVersion and initSettings assign it after construction, and in those
     * roles it starts as null.
     */
    public Object cache;

    /**
     * Registers a headset-plug receiver on the application-wide context and hands it this
     * instance. gate and cache are separate RemoteItemSource objects, although the request paths
     * mostly call that class's static methods.
     */
    public CommandHandler(BluetoothHelper bluetoothHelper) {
        this.initialized = false;
        RemoteStateReceiver headsetReceiver = new RemoteStateReceiver(2, this);
        this.holder = bluetoothHelper;
        this.gate = new RemoteItemSource();
        this.cache = new RemoteItemSource();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // From API 33 on, registration goes through ReceiverRegistrar rather than calling
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.registerGcmReceiver(UsenApplication.appContext, headsetReceiver, intentFilter);
        } else {
            UsenApplication.appContext.registerReceiver(headsetReceiver, intentFilter);
        }
    }

    /**
     * getVersion casts holder to Context and gate to VersionProvider. The fallbackProvider must
     * therefore implement VersionProvider or be null; when it is null, a missing resource yields
     * null.
     */
    public CommandHandler(PrefixedContext prefixedContext, KitHelper fallbackProvider) {
        this.initialized = false;
        this.holder = prefixedContext;
        this.gate = fallbackProvider;
    }

    /**
     * A latch count of 1 means a single loadSettings call releases every thread waiting in
     * awaitSettings. cache starts null, so initSettings builds the controller on its first call.
     */
    public CommandHandler() {
        this.holder = new AtomicReference();
        this.gate = new CountDownLatch(1);
        this.initialized = false;
    }

    /**
     * Sends the closing message only during a live session, then tears down local state through
     * disconnect. A JSONException is rethrown unchecked because callers do not declare it.
     */
    public void notifyDisconnected() {
        if (this.initialized) {
            BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
            JSONObject message = new JSONObject();
            try {
                message.put("cmd_id", 3);
                bluetoothHelper.sendRaw(message.toString());
                disconnect();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sends nothing unless initialized. Type 1 first clears the stored session id, so the next
     * checkConnection answers status 1. Type 0 is followed by notifyDisconnected. For example,
     * sendEvent(0, v, d) sends the event, then {"cmd_id":3}, then broadcasts the disconnect.
     */
    public void sendEvent(int eventType, String eventValue, String eventDescription) {
        boolean disconnectAfter = false;
        if (this.initialized) {
            try {
                if (eventType == 1) {
                    UsenApplication.core.localStorage.saveSessionId("");
                }
                BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
                String event = MessageBuilder.buildEvent(eventType, eventValue, eventDescription);
                // This is true only when eventType is 0.
                if (eventType != 0 ? false : true) {
                    disconnectAfter = true;
                }
                // The event is sent before notifyDisconnected, which still sees initialized as
                // true, so the event reaches the peer ahead of the closing message.
                bluetoothHelper.sendRaw(event);
                if (disconnectAfter) {
                    notifyDisconnected();
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns status 0 when the session starts, 1 when no session id is stored and 2 when ver is
     * not 1. Both failure cases call disconnect first. The request must carry integer cmd_id and
     * ver fields, or a JSONException is thrown.
     */
    public String checkConnection(String request) throws JSONException {
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(UsenApplication.core.localStorage.getSessionId())) {
            disconnect();
            return AppContext.buildStatusResponse(1);
        }
        new JSONObject(request).getInt("cmd_id");
        if (new JSONObject(request).getInt("ver") == 1) {
            ((BluetoothHelper) this.holder).getClass();
            Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.connection_changed");
            intent.putExtra("KEY_IS_CONNECTED", true);
            UsenApplication.appContext.sendBroadcast(intent);
            // While connected, the timeout is fixed at 10800000. disconnect restores it from the
            // off_timer preference, which has the same default.
            PlaybackManager.sessionTimeoutMillis = 10800000L;
            // Set last, after the broadcast, so a failed parse above leaves the session closed.
            this.initialized = true;
        } else {
            disconnect();
            return AppContext.buildStatusResponse(2);
        }
        return AppContext.buildStatusResponse(0);
    }

    /**
     * Dispatches by request id and returns the JSON reply, or null for unknown ids and sub-types.
     * Every id except 1 casts gate to RemoteItemSource, so only the Bluetooth role may pass other
     * ids.
     */
    public String processRequest(int commandId, String request) throws JSONException {
        // Id 1 is the handshake. It and every other id are served without checking initialized.
        if (commandId == 1) {
            return checkConnection(request);
        }
        RemoteItemSource executorFactory = (RemoteItemSource) this.gate;
        switch (commandId) {
            case 11: {
                // Each list reply echoes the request's cmd_id, except the scene replies, which use
                // fixed ids.
                int cmdId = new JSONObject(request).getInt("cmd_id");
                executorFactory.getClass();
                List upcomingItems = RemoteItemSource.getUpcomingItems();
                UsenApplication.appContext.getClass();
                Channel channel = UsenApplication.core.playlistState.currentGroup;
                JSONObject reply = new JSONObject();
                JSONArray list = new JSONArray();
                // contents_id carries contentsId, which request 12 in handleCommand matches against
                // its key to find the entry. Changing this field breaks that lookup. jacket_pos is
                // the item's position in this list.
                int size = upcomingItems.size();
                for (int position = 0; position < size; position++) {
                    QueueTrack track = (QueueTrack) upcomingItems.get(position);
                    JSONObject item = new JSONObject();
                    item.put("title", track.title);
                    item.put("artist", track.artist);
                    item.put("contents_id", track.contentsId);
                    item.put("jacket_pos", position);
                    list.put(item);
                }
                reply.put("now_pl_list", list);
                reply.put("ch_title", channel.title);
                reply.put("ch_cd", channel.code);
                reply.put("cmd_id", cmdId);
                return reply.toString();
            }
            // Commands 21 and 31 share the menu lookup.
            case 21:
            case 31: {
                // CommandRequest parses type, groupCode, offset, limit and cmdId from the request,
                // and the branches below read them.
                CommandRequest commandRequest = new CommandRequest(request);
                int listType = commandRequest.type;
                // Types above 10 are the ch_type values this method itself puts into group and
                // scene entries, so the peer's follow-up request for such an entry lands here.
                // Types 0 to 6 are the top-level menus handled by the switch below.
                if (10 < listType) {
                    MenuItem menuItem = new MenuItem();
                    menuItem.groupCode = commandRequest.groupCode;
                    // 33 skips this block and reaches queryItems(…, 0); 55 uses queryItems(…, 1);
                    // 44 runs the scene query; 444 lists channels by scene; any other type above
                    // 10 returns null.
                    if (listType != 33) {
                        if (listType != 44) {
                            if (listType == 55) {
                                executorFactory.getClass();
                                return AppContext.buildListResponse(commandRequest, RemoteItemSource.queryItems(commandRequest, 1));
                            }
                            if (listType != 444) {
                                return null;
                            }
                        }
                        // At this point listType is 44 or 444: 444 takes this branch and 44 falls
                        // through to the SQL below.
                        if (listType != 44) {
                            executorFactory.getClass();
                            UsenApplication.appContext.getClass();
                            ChannelManager channelManager = (ChannelManager) UsenApplication.core.localStorage.owner;
                            ArrayList channels = channelManager.queryChannelsByScene(menuItem);
                            int size = channels.size();
                            int offset = commandRequest.offset;
                            // An offset past the end gives an empty list rather than a slice. For
                            // example, with 10 channels, offset 12 gives [], while offset 10 still
                            // goes to sliceList.
                            return AppContext.buildListResponse(commandRequest, offset <= size ? RemoteItemSource.sliceList(channels, offset, commandRequest.limit) : new ArrayList());
                        }
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        ChannelManager channelManager2 = (ChannelManager) UsenApplication.core.localStorage.owner;
                        channelManager2.getClass();
                        // Joins the middle-scene link table to the scene master, keeps the rows
                        // for the requested middle scene and orders them by sort_id. The group
                        // code is passed as a bound argument.
                        String query = "select sc.ch_scene_no, sc.ch_scene_name, sc.icon_path from t_ch_middle_scene as msc inner join m_ch_scene sc on msc.ch_scene_no = sc.ch_scene_no and msc.middle_scene_code = ? order by sc.sort_id asc";
                        ArrayList scenes = new ArrayList();
                        // The database comes from ChannelManager.third read as a DatabaseHelper.
                        // The finally block closes the cursor even if reading a row throws.
                        Cursor cursor = ((DatabaseHelper) channelManager2.third).getReadableDatabase().rawQuery(query, new String[]{String.valueOf(menuItem.groupCode)});
                        try {
                            while (cursor.moveToNext()) {
                                SceneItem sceneItem = new SceneItem();
                                // Columns 0 to 2 follow the order of the select list: scene
                                // number, name and icon path.
                                sceneItem.groupCode = cursor.getString(0);
                                sceneItem.name = cursor.getString(1);
                                sceneItem.iconPath = cursor.getString(2);
                                scenes.add(sceneItem);
                            }
                        } finally {
                            cursor.close();
                        }
                        JSONObject reply = new JSONObject();
                        JSONArray list = new JSONArray();
                        Iterator iterator = scenes.iterator();
                        while (iterator.hasNext()) {
                            SceneItem scene = (SceneItem) iterator.next();
                            JSONObject item = new JSONObject();
                            item.put("name", scene.name);
                            // Each scene is tagged 444, so a follow-up request for it is answered
                            // by queryChannelsByScene above.
                            item.put("ch_type", 444);
                            item.put("group_cd", scene.groupCode);
                            item.put("has_next_ch", true);
                            list.put(item);
                        }
                        reply.put("scene", list);
                        // This reply carries fixed id 23 instead of echoing the request.
                        reply.put("cmd_id", 23);
                        return reply.toString();
                    }
                    executorFactory.getClass();
                    // Reached only for type 33. Type 55 differs only in the second argument, 1
                    // instead of 0.
                    return AppContext.buildListResponse(commandRequest, RemoteItemSource.queryItems(commandRequest, 0));
                }
                switch (listType) {
                    case 0: {
                        boolean isCourseMissing = UsenApplication.core.isCourseMissing();
                        executorFactory.getClass();
                        PlaybackManager playbackManager = UsenApplication.core;
                        List menuGroups;
                        // When no course is set, the top level is replaced by one fixed group with
                        // chType 6 and group code "99". That group leads only to the type 6
                        // branch, which lists playlistState.subGroups.
                        if (!isCourseMissing) {
                            menuGroups = playbackManager.getChannelList("A");
                        } else {
                            MenuItem menuItem = new MenuItem();
                            menuItem.name = UsenApplication.appContext.getString(R.string.no_course_group_name);
                            menuItem.description = UsenApplication.appContext.getString(R.string.no_course_group_description);
                            menuItem.type = 6;
                            menuItem.groupCode = "99";
                            ArrayList singleGroup = new ArrayList(1);
                            singleGroup.add(menuItem);
                            menuGroups = singleGroup;
                        }
                        JSONObject reply = new JSONObject();
                        JSONArray groups = new JSONArray();
                        // The same JSON shape is used for the fixed no-course group and for the
                        // real groups.
                        for (MenuItem menuItem : (List<MenuItem>) menuGroups) {
                            JSONObject item = new JSONObject();
                            item.put("name", menuItem.name);
                            item.put("description", menuItem.description);
                            int chType = menuItem.type;
                            // Type 0 is reported as type 5.
                            if (chType == 0) {
                                chType = 5;
                            }
                            item.put("ch_type", chType);
                            item.put("group_cd", menuItem.groupCode);
                            // has_next_ch reads the raw type, before the 0 to 5 mapping. Type 2
                            // gives true, while type 0 is reported as 5 with has_next_ch false.
                            int type = menuItem.type;
                            item.put("has_next_ch", type == 1 || type == 2 || type == 6);
                            groups.put(item);
                        }
                        reply.put("ch_group", groups);
                        reply.put("cmd_id", commandRequest.cmdId);
                        return reply.toString();
                    }
                    case 1:
                    case 2:
                    case 6: {
                        // With no PlaybackManager there is nothing to list, so the method answers
                        // null.
                        if (UsenApplication.core == null) {
                            return null;
                        }
                        int limit = commandRequest.limit;
                        int offset = commandRequest.offset;
                        // Type 1 pages the ranking list, type 2 queries items, and type 6 pages
                        // playlistState.subGroups.
                        if (listType == 1) {
                            executorFactory.getClass();
                            UsenApplication.appContext.getClass();
                            ArrayList channelItems = UsenApplication.core.loadRankingList();
                            return AppContext.buildListResponse(commandRequest, offset <= channelItems.size() ? RemoteItemSource.sliceList(channelItems, offset, limit) : new ArrayList());
                        }
                        if (listType == 2) {
                            executorFactory.getClass();
                            return AppContext.buildListResponse(commandRequest, RemoteItemSource.queryItems(commandRequest, 0));
                        }
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        // subGroups may be null, and that case gets an empty list, the same as an
                        // offset past the end.
                        ArrayList extraItems = UsenApplication.core.playlistState.subGroups;
                        return AppContext.buildListResponse(commandRequest,
                                extraItems != null && offset <= extraItems.size() ? RemoteItemSource.sliceList(extraItems, offset, limit) : new ArrayList());
                    }
                    // The groups are tagged so that the follow-up request lands in the drill-down
                    // block. Type 5 lists the "B" groups tagged 55, answered by queryItems(…, 1),
                    // and type 3 lists the "C" groups tagged 33, answered by queryItems(…, 0).
                    case 3:
                    case 5: {
                        if (UsenApplication.core == null) {
                            return null;
                        }
                        if (listType == 5) {
                            executorFactory.getClass();
                            UsenApplication.appContext.getClass();
                            return AppContext.buildGroupResponse(commandRequest, UsenApplication.core.getChannelList("B"), 55);
                        }
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        return AppContext.buildGroupResponse(commandRequest, UsenApplication.core.getChannelList("C"), 33);
                    }
                    // Builds three sections in fixed order, purpose, place and mood, with titles
                    // from string resources. Every entry is tagged 44 with has_next_ch false, and
                    // the reply carries fixed id 22.
                    case 4: {
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        ArrayList primaryScenes = UsenApplication.core.playlistState.purposeItems;
                        UsenApplication.appContext.getClass();
                        ArrayList secondaryScenes = UsenApplication.core.playlistState.placeItems;
                        UsenApplication.appContext.getClass();
                        ArrayList tertiaryScenes = UsenApplication.core.playlistState.moodItems;
                        JSONObject reply = new JSONObject();
                        JSONArray sceneGroups = new JSONArray();
                        JSONObject firstGroup = new JSONObject();
                        firstGroup.put("title", UsenApplication.appContext.getString(R.string.scene_section_purpose));
                        JSONArray firstSection = new JSONArray();
                        for (SceneCategory sceneEntry : (ArrayList<SceneCategory>) primaryScenes) {
                            JSONObject entry = new JSONObject();
                            entry.put("name", sceneEntry.name);
                            entry.put("detail", sceneEntry.label);
                            entry.put("ch_type", 44);
                            entry.put("group_cd", sceneEntry.groupCode);
                            entry.put("has_next_ch", false);
                            firstSection.put(entry);
                        }
                        firstGroup.put("section", firstSection);
                        sceneGroups.put(firstGroup);
                        JSONObject secondGroup = new JSONObject();
                        secondGroup.put("title", UsenApplication.appContext.getString(R.string.scene_section_place));
                        JSONArray secondSection = new JSONArray();
                        for (SceneCategory sceneEntry : (ArrayList<SceneCategory>) secondaryScenes) {
                            JSONObject entry = new JSONObject();
                            entry.put("name", sceneEntry.name);
                            entry.put("detail", sceneEntry.label);
                            entry.put("ch_type", 44);
                            entry.put("group_cd", sceneEntry.groupCode);
                            entry.put("has_next_ch", false);
                            secondSection.put(entry);
                        }
                        secondGroup.put("section", secondSection);
                        sceneGroups.put(secondGroup);
                        JSONObject thirdGroup = new JSONObject();
                        thirdGroup.put("title", UsenApplication.appContext.getString(R.string.scene_section_mood));
                        JSONArray thirdSection = new JSONArray();
                        for (SceneCategory sceneEntry : (ArrayList<SceneCategory>) tertiaryScenes) {
                            JSONObject entry = new JSONObject();
                            entry.put("name", sceneEntry.name);
                            entry.put("detail", sceneEntry.label);
                            entry.put("ch_type", 44);
                            entry.put("group_cd", sceneEntry.groupCode);
                            entry.put("has_next_ch", false);
                            thirdSection.put(entry);
                        }
                        thirdGroup.put("section", thirdSection);
                        sceneGroups.put(thirdGroup);
                        reply.put("scene_group", sceneGroups);
                        reply.put("cmd_id", 22);
                        return reply.toString();
                    }
                    // Unknown list types below 11 get no reply.
                    default:
                        return null;
                }
            }
            case 32: {
                CommandRequest commandRequest = new CommandRequest(request);
                int listType = commandRequest.type;
                // The groups of the other kind within the group named by groupCode, each with the
                // number of channels in both, as the channel screen labels them: types 2 and 33 (a
                // category) answer with the genres, type 55 (a genre) with the categories. Any
                // other type gets an empty list and no counts.
                if (listType != 2 && listType != 33) {
                    if (listType == 55) {
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        // Categories come from playlistState.sceneItems, and the counts are looked
                        // up for the requested group code.
                        ArrayList categories = UsenApplication.core.playlistState.sceneItems;
                        UsenApplication.appContext.getClass();
                        PlaybackManager playbackManager = UsenApplication.core;
                        String groupCode = commandRequest.groupCode;
                        return AppContext.buildChannelResponse(commandRequest, categories, playbackManager.localStorage.getCategoryCounts(groupCode));
                    }
                    return AppContext.buildChannelResponse(commandRequest, new ArrayList(0), null);
                }
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                // Genres come from playlistState.allItems, with counts from getGenreCounts for the
                // same group code.
                ArrayList genres = UsenApplication.core.playlistState.allItems;
                UsenApplication.appContext.getClass();
                PlaybackManager playbackManager = UsenApplication.core;
                String groupCode = commandRequest.groupCode;
                return AppContext.buildChannelResponse(commandRequest, genres, playbackManager.localStorage.getGenreCounts(groupCode));
            }
            // Channel search. from_ch and to_ch are optional, but if present they must be integers
            // or getInt throws. keyword is required.
            case 33: {
                int cmdId = new JSONObject(request).getInt("cmd_id");
                JSONObject json = new JSONObject(request);
                if (json.has("from_ch")) {
                    json.getInt("from_ch");
                }
                if (json.has("to_ch")) {
                    json.getInt("to_ch");
                }
                String keyword = json.getString("keyword");
                boolean isCourseMissing = UsenApplication.core.isCourseMissing();
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                // The search receives the course-missing flag along with the keyword.
                ArrayList channels = ((ChannelManager) UsenApplication.core.localStorage.owner).searchChannels(keyword, isCourseMissing);
                JSONObject reply = new JSONObject();
                JSONArray list = new JSONArray();
                Iterator iterator = channels.iterator();
                while (iterator.hasNext()) {
                    Channel channel = (Channel) iterator.next();
                    JSONObject item = new JSONObject();
                    item.put("title", channel.title);
                    item.put("ch_cd", channel.code);
                    list.put(item);
                }
                reply.put("ch_list", list);
                reply.put("cmd_id", cmdId);
                return reply.toString();
            }
            // History list. It has the same optional from_ch and to_ch checks as the search and
            // echoes cmd_id.
            case 41: {
                int cmdId = new JSONObject(request).getInt("cmd_id");
                JSONObject json = new JSONObject(request);
                if (json.has("from_ch")) {
                    json.getInt("from_ch");
                }
                if (json.has("to_ch")) {
                    json.getInt("to_ch");
                }
                boolean isCourseMissing = UsenApplication.core.isCourseMissing();
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                List<Channel> channels = UsenApplication.core.loadHistoryList();
                Iterator it;
                // When no course is set, channels with index 0 are dropped; hidden channels are
                // always dropped. Both filters remove through the iterator, so loadHistoryList
                // must return a list that supports removal.
                if (isCourseMissing) {
                    it = channels.iterator();
                    while (it.hasNext()) {
                        if (((Channel) it.next()).index == 0) {
                            it.remove();
                        }
                    }
                }
                // The visibility filter runs whether or not a course is set.
                it = channels.iterator();
                while (it.hasNext()) {
                    if (!((Channel) it.next()).visible) {
                        it.remove();
                    }
                }
                JSONObject reply = new JSONObject();
                JSONArray list = new JSONArray();
                for (Channel channel : channels) {
                    JSONObject item = new JSONObject();
                    item.put("title", channel.title);
                    item.put("ch_cd", channel.code);
                    list.put(item);
                }
                reply.put("ch_list", list);
                reply.put("cmd_id", cmdId);
                return reply.toString();
            }
            // Favorites, filtered like the history list. For example, [A index 0 visible, B
            // hidden, C visible] gives only C when no course is set, and A and C otherwise.
            case 42: {
                int cmdId = new JSONObject(request).getInt("cmd_id");
                JSONObject json = new JSONObject(request);
                if (json.has("from_ch")) {
                    json.getInt("from_ch");
                }
                if (json.has("to_ch")) {
                    json.getInt("to_ch");
                }
                boolean isCourseMissing = UsenApplication.core.isCourseMissing();
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                // syncFavorites must return a list whose iterator supports remove, because both
                // filters below remove in place.
                ArrayList channels = UsenApplication.core.syncFavorites();
                if (isCourseMissing) {
                    Iterator iterator = channels.iterator();
                    while (iterator.hasNext()) {
                        if (((Channel) iterator.next()).index == 0) {
                            iterator.remove();
                        }
                    }
                }
                Iterator iterator = channels.iterator();
                while (iterator.hasNext()) {
                    if (!((Channel) iterator.next()).visible) {
                        iterator.remove();
                    }
                }
                JSONObject reply = new JSONObject();
                JSONArray list = new JSONArray();
                Iterator replyIterator = channels.iterator();
                while (replyIterator.hasNext()) {
                    Channel channel = (Channel) replyIterator.next();
                    JSONObject item = new JSONObject();
                    item.put("title", channel.title);
                    item.put("ch_cd", channel.code);
                    list.put(item);
                }
                reply.put("ch_list", list);
                reply.put("cmd_id", cmdId);
                return reply.toString();
            }
            // Status 0 means the channel was added, and 1 means an add was asked for a channel
            // already present (the initial value stays). Status 2 means the channel was removed,
            // and 3 means a remove was asked for a channel that is absent. ch_cd and is_add_fav
            // are required.
            case 43: {
                int cmdId = new JSONObject(request).getInt("cmd_id");
                JSONObject json = new JSONObject(request);
                String channelCode = json.getString("ch_cd");
                boolean isAdd = json.getBoolean("is_add_fav");
                PlaybackManager playbackManager = UsenApplication.core;
                int status = 1;
                if (isAdd) {
                    if (!playbackManager.containsChannel(channelCode)) {
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        UsenApplication.core.addChannel(channelCode);
                        status = 0;
                    }
                } else if (playbackManager.containsChannel(channelCode)) {
                    executorFactory.getClass();
                    UsenApplication.appContext.getClass();
                    UsenApplication.core.removeChannel(channelCode);
                    status = 2;
                } else {
                    status = 3;
                }
                JSONObject reply = new JSONObject();
                reply.put("status", status);
                reply.put("ch_cd", channelCode);
                reply.put("cmd_id", cmdId);
                return reply.toString();
            }
            case 51: {
                PlaybackManager playbackManager = UsenApplication.core;
                int cmdId = new JSONObject(request).getInt("cmd_id");
                JSONObject json = new JSONObject(request);
                String channelCode = null;
                if (json.has("ch_cd")) {
                    channelCode = json.getString("ch_cd");
                }
                int status = 0;
                // Status 0 means playback was started, and 1 means it was stopped because is_pl
                // was false. Status 2 means the requested channel was already playing and nothing
                // changed. ch_cd is optional in the JSON: without it the current channel is played.
                if (json.getBoolean("is_pl")) {
                    executorFactory.getClass();
                    UsenApplication.appContext.getClass();
                    // Looks up either the requested code or, when ch_cd is absent, the current
                    // group's own code.
                    Channel channel = UsenApplication.core.playlistState.findGroup(channelCode != null ? channelCode : UsenApplication.core.playlistState.currentGroup.code);
                    // Offline, the channel is played with no stop first. Online, the same channel
                    // is answered with status 2, and a different one is stopped before switching.
                    if (playbackManager.online) {
                        UsenApplication.appContext.getClass();
                        Channel playing = UsenApplication.core.playlistState.currentGroup;
                        // Already playing the requested channel.
                        if (channel.code.equals(playing.code)) {
                            JSONObject reply = new JSONObject();
                            reply.put("status", 2);
                            reply.put("cmd_id", cmdId);
                            String response = reply.toString();
                            UsenApplication.appContext.getClass();
                            return response;
                        }
                        // For example, with Y playing online and ch_cd X, this stops Y, then X is
                        // played and status 0 is returned.
                        playbackManager.sendStopCommand();
                    }
                    playbackManager.playChannel(channel.code, null, null);
                } else {
                    playbackManager.sendStopCommand();
                    status = 1;
                }
                JSONObject reply = new JSONObject();
                reply.put("status", status);
                reply.put("cmd_id", cmdId);
                String response = reply.toString();
                UsenApplication.appContext.getClass();
                return response;
            }
            // Unknown request ids get no reply.
            default:
                return null;
        }
    }

    /**
     * The link has closed: the session ends as on a disconnect request.
     */
    @Override
    public void onDisconnected() {
        disconnect();
    }

    /**
     * Runs whether or not a session is live, so the failed-handshake and request-2 paths can call
     * it unconditionally. The disconnected broadcast goes out before the playback state is
     * touched.
     */
    public void disconnect() {
        BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
        bluetoothHelper.getClass();
        Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.connection_changed");
        intent.putExtra("KEY_IS_CONNECTED", false);
        UsenApplication.appContext.sendBroadcast(intent);
        ((RemoteItemSource) this.gate).getClass();
        UsenApplication.appContext.getClass();
        ((ChannelManager) UsenApplication.core.localStorage.owner).getClass();
        // Restores the user's off_timer value, or the default if none is stored, replacing the
        // fixed timeout set by checkConnection.
        PlaybackManager.sessionTimeoutMillis = AppContext.getPreferences().getLong("off_timer", 10800000L);
        PlaybackManager playbackManager = UsenApplication.core;
        // Stops playback only when online, so an idle player gets no stop command.
        if (playbackManager.online) {
            playbackManager.sendStopCommand();
        }
        // Empties the shared holder that handleCommand also passes to RemoteTask for background
        // loads.
        CacheHolder.instance.entries.clear();
        // Cleared last, so notifyDisconnected and sendEvent send nothing after this point.
        this.initialized = false;
    }

    /**
     * Synchronized and idempotent: once initialized is set, later calls return at once, and the
     * SettingsController is built only while cache is still null. It must run before loadSettings,
     * which reads cache as SettingsController.
     */
    public synchronized void initSettings(Kit kit, SessionInfo sessionInfo, FabricDefaults requestFactory, String buildVersion, String displayVersion, String protocolAndHost, NetworkInfo settingsCallback) {
        if (this.initialized) {
            return;
        }
        // Built only once. Later calls after a reset of initialized reuse the existing controller.
        if (((SettingsController) this.cache) == null) {
            PrefixedContext context = kit.context;
            String appId = sessionInfo.appId;
            String apiKey = FabricDefaults.getApiKey(context);
            String packageName = sessionInfo.getInstallerPackageName();
            FabricDefaults settingsParser = new FabricDefaults(0);
            FabricDefaults cacheParser = new FabricDefaults(0);
            Dispatcher dispatcher = new Dispatcher(3, kit);
            String appIdentifier = CommonUtils.getAppIdentifier(context);
            Locale locale = Locale.US;
            // Formatting with Locale.US keeps the endpoint path independent of the device locale.
            String settingsUrl = String.format(locale, "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appId);
            CrashlyticsHttpClient crashlyticsHttpClient = new CrashlyticsHttpClient(kit, protocolAndHost, settingsUrl, requestFactory, 1, 0);
            // The request info combines the API key, the device model, the sanitized build
            // strings, the installation id, a hex identifier from the context, both version
            // strings, a segment derived from the installer package name and the app identifier.
            this.cache = new SettingsController(kit, new AppRequestInfo(apiKey, SessionInfo.getDeviceModel(), SessionInfo.sanitize(Build.VERSION.INCREMENTAL), SessionInfo.sanitize(Build.VERSION.RELEASE), sessionInfo.getInstallationId(), CommonUtils.encodeHex(CommonUtils.getIdentifierFromContext(context)), displayVersion, buildVersion, StatusCodes.toSegment(StatusCodes.classifyPackage(packageName)), appIdentifier), settingsParser, cacheParser, dispatcher, crashlyticsHttpClient, settingsCallback);
        }
        // Set even when the controller already existed, so every later call returns at the top.
        this.initialized = true;
    }

    /**
     * The first call looks up the version resource once and stores the result, even if it is null.
     * Later calls return the stored string, or ask the fallback when it is null. For example, with
     * the resource absent and no fallback, every call returns null.
     */
    @Override
    public String getVersion() {
        if (!this.initialized) {
            Context context = (Context) this.holder;
            int resourceId = CommonUtils.getResourceIdentifier(context, "com.google.firebase.crashlytics.unity_version", "string");
            String version;
            // A resource id of 0 is treated as a missing version resource.
            if (resourceId != 0) {
                version = context.getResources().getString(resourceId);
                Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
            } else {
                version = null;
            }
            // null is stored too, and initialized marks the lookup as done, so the resource is not
            // queried again.
            this.cache = version;
            this.initialized = true;
        }
        if (this.cache != null) {
            return (String) this.cache;
        }
        VersionProvider fallbackProvider = (VersionProvider) this.gate;
        String unityVersion = fallbackProvider != null ? fallbackProvider.getVersion() : null;
        return unityVersion;
    }

    /**
     * Needs initSettings to have run first. The result, even null, is published and the latch is
     * counted down, so waiters are released on failure too and receive null. A second call
     * replaces the value; the latch is already at zero.
     */
    public synchronized boolean loadSettings() {
        SettingsData settings;
        settings = ((SettingsController) this.cache).loadSettings(2);
        ((AtomicReference) this.holder).set(settings);
        ((CountDownLatch) this.gate).countDown();
        if (settings == null) {
            Fabric.getLogger().logError("Fabric");
        }
        return settings != null;
    }

    /**
     * Blocks with no timeout until loadSettings has counted down, then returns whatever it
     * published. An interrupt is logged and yields null.
     */
    public SettingsData awaitSettings() {
        try {
            ((CountDownLatch) this.gate).await();
            return (SettingsData) ((AtomicReference) this.holder).get();
        } catch (InterruptedException e) {
            Fabric.getLogger().logError("Fabric");
            return null;
        }
    }

    /**
     * Handles only ids 2 and 12 and ignores all others. Id 12 looks up artwork for an upcoming
     * item by key. Id 2 echoes cmd_id and then disconnects.
     */
    public void handleCommand(int commandId, String request) throws JSONException {
        BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
        if (commandId != 2) {
            if (commandId != 12) {
                return;
            }
            ChunkRequest chunkRequest = new ChunkRequest(request);
            ((RemoteItemSource) this.gate).getClass();
            // Linear scan in which the first item whose contentsId equals the key wins.
            // TextUtils.equals also matches when both sides are null.
            Iterator it = RemoteItemSource.getUpcomingItems().iterator();
            QueueTrack track;
            while (true) {
                if (!it.hasNext()) {
                    track = null;
                    break;
                }
                track = (QueueTrack) it.next();
                if (TextUtils.equals(track.contentsId, chunkRequest.key)) {
                    break;
                }
            }
            // An unknown key, or an entry without jacketUrl, is answered with status 2 and no
            // data.
            if (track != null && track.jacketUrl != null) {
                String lookupValue = RemoteItemSource.lookupValue(chunkRequest);
                if (lookupValue == null) {
                    // Not cached yet: load it in the background and report a pending state.
                    String jacketUrl = track.jacketUrl;
                    // The callback keeps this handler and the request, so the loaded value can
                    // later be sent through sendValue.
                    BluetoothHelper callback = new BluetoothHelper(this, chunkRequest);
                    ((RemoteItemSource) this.cache).getClass();
                    CacheHolder cacheHolder = CacheHolder.instance;
                    String key = chunkRequest.key;
                    cacheHolder.getClass();
                    // One new thread per missing value. The pending reply below is sent right
                    // away, and the data follows later through the callback.
                    new Thread(new RemoteTask(cacheHolder, jacketUrl, chunkRequest.kind, key, callback)).start();
                    bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, null, 0, 0, 0));
                    return;
                }
                sendValue(bluetoothHelper, chunkRequest, lookupValue);
                return;
            }
            bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, null, 0, 0, 2));
            return;
        }
        // The echo is sent before disconnect, while the helper still carries the session.
        int cmdId = new JSONObject(request).getInt("cmd_id");
        JSONObject reply = new JSONObject();
        reply.put("cmd_id", cmdId);
        bluetoothHelper.sendRaw(reply.toString());
        disconnect();
    }

    /**
     * Sends a loaded value to the peer in the pieces the request asks for, as handleCommand does for
     * a cached value and BluetoothHelper.onChunkLoaded for one loaded in the background.
     */
    public final void sendValue(BluetoothHelper bluetoothHelper, ChunkRequest chunkRequest, String lookupValue) throws JSONException {
        // A non-positive chunk size, or a value shorter than one chunk, is sent whole with index 0
        // and total 0. For example, length 50 with chunkSize 100 gives 50 / 100 = 0 in integer
        // division. lookupValue must not be null.
        if (chunkRequest.chunkSize <= 0 || lookupValue.length() / chunkRequest.chunkSize <= 0) {
            bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, lookupValue, 0, 0, 1));
            return;
        }
        // For example, length 250 with chunkSize 100 gives total 3, covering [0,100), [100,200)
        // and [200,250).
        int total = (int) Math.ceil((double) lookupValue.length() / chunkRequest.chunkSize);
        for (int index = 0; index < total; index++) {
            int requested = chunkRequest.chunkIndex;
            // A negative index requests every chunk.
            if (requested < 0 || index == requested) {
                int start = chunkRequest.chunkSize * index;
                int end = (index + 1) * chunkRequest.chunkSize;
                // Only the last chunk is clipped to the value's length.
                if (end > lookupValue.length()) {
                    end = lookupValue.length();
                }
                bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, lookupValue.substring(start, end), index, total, 1));
            }
        }
    }

}
