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

import app.common.CacheUtil;
import app.common.SessionInfo;
import app.common.NetworkInfo;

import app.drawable.FavoriteTask;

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

import Q.V_2;

import androidx.fragment.app.P_2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.media.session.q_2;
import android.text.TextUtils;

import com.google.firebase.iid.m_2;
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
 * are FavoriteTask instances, and initialized marks a live session after a handshake. With a
 * PrefixedContext, holder is read as a Context, gate is the fallback for d(), and cache holds the
 * looked-up string. With no arguments, holder is an AtomicReference and gate a CountDownLatch, and
 * cache holds the SettingsController built by initSettings. Each method casts the fields for one
 * role only, so calling it on an instance built for another role fails with ClassCastException.
 */
public final class CommandHandler implements V_2, ConnectionCallback {
    public final Object holder;
    public final Object gate;
    public boolean initialized;
    public Object cache;

    public CommandHandler(BluetoothHelper bluetoothHelper) {
        this.initialized = false;
        m_2 headsetReceiver = new m_2(2, this);
        this.holder = bluetoothHelper;
        this.gate = new FavoriteTask();
        this.cache = new FavoriteTask();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        // From API 33 the headset-plug receiver is registered through ReceiverRegistrar; earlier
        // releases use the plain Context.registerReceiver call.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverRegistrar.registerGcmReceiver(UsenApplication.appContext, headsetReceiver, intentFilter);
        } else {
            UsenApplication.appContext.registerReceiver(headsetReceiver, intentFilter);
        }
    }

    public CommandHandler(PrefixedContext prefixedContext, q_2 fallbackProvider) {
        this.initialized = false;
        this.holder = prefixedContext;
        this.gate = fallbackProvider;
    }

    /**
     * The latch starts at 1, so a single loadSettings call releases every current and future
     * awaitSettings caller.
     */
    public CommandHandler() {
        this.holder = new AtomicReference();
        this.gate = new CountDownLatch(1);
        this.initialized = false;
    }

    /**
     * Does nothing outside a live session. The cmd_id 3 message goes to the peer before local
     * state is torn down.
     */
    public void notifyDisconnected() {
        if (this.initialized) {
            BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("cmd_id", 3);
                bluetoothHelper.sendRaw(jSONObject.toString());
                disconnect();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Ignored outside a live session. Event type 1 clears the stored token first, so the next
     * handshake is refused with status 1 until a token is saved again. Event type 0 is sent first
     * and then followed by notifyDisconnected, so the peer receives the event before the cmd_id 3
     * message.
     */
    public void sendEvent(int eventType, String eventValue, String eventDescription) {
        boolean z = false;
        if (this.initialized) {
            try {
                if (eventType == 1) {
                    UsenApplication.core.localStorage.saveSessionId("");
                }
                BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
                String jSONObject = MessageBuilder.buildEvent(eventType, eventValue, eventDescription);
                if (eventType != 0 ? false : true) {
                    z = true;
                }
                bluetoothHelper.sendRaw(jSONObject);
                if (z) {
                    notifyDisconnected();
                }
            } catch (JSONException e) {
                // The method declares no checked exceptions, so JSON failures surface as
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Handshake for request 1. With no stored token it disconnects and returns status 1. When
     * "ver" is not 1 it disconnects and returns status 2. Otherwise it returns status 0. With a
     * token present, a missing or non-numeric "cmd_id" or "ver" throws JSONException before any
     * state changes.
     */
    public String checkConnection(String str) throws JSONException {
        if (TextUtils.isEmpty(UsenApplication.core.localStorage.getSessionId())) {
            disconnect();
            return AppContext.buildStatusResponse(1);
        }
        // Parsed so that a request without a numeric cmd_id is rejected with JSONException.
        new JSONObject(str).getInt("cmd_id");
        if (new JSONObject(str).getInt("ver") == 1) {
            ((BluetoothHelper) this.holder).getClass();
            Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.connection_changed");
            intent.putExtra("KEY_IS_CONNECTED", true);
            UsenApplication.appContext.sendBroadcast(intent);
            // 10800000 ms is 3 hours, the same default that disconnect() falls back to when
            // reading the "off_timer" preference.
            PlaybackManager.sessionTimeoutMillis = 10800000L;
            this.initialized = true;
        } else {
            disconnect();
            return AppContext.buildStatusResponse(2);
        }
        return AppContext.buildStatusResponse(0);
    }

    /**
     * Dispatches by request id and returns the JSON reply, or null for unknown ids and sub-types.
     * Every id except 1 casts gate to FavoriteTask, so only the Bluetooth role may pass other
     * ids.
     */
    public String processRequest(int i, String str) throws JSONException {
        if (i == 1) {
            return checkConnection(str);
        }
        FavoriteTask executorFactory = (FavoriteTask) this.gate;
        switch (i) {
            case 11: {
                int i2 = new JSONObject(str).getInt("cmd_id");
                executorFactory.getClass();
                List upcomingItems = FavoriteTask.getUpcomingItems();
                UsenApplication.appContext.getClass();
                Channel channel = UsenApplication.core.playlistState.currentGroup;
                JSONObject jSONObject2 = new JSONObject();
                JSONArray jSONArray = new JSONArray();
                // contents_id carries contentsId, which request 12 in handleCommand matches against
                // its key to find the entry. Changing this field breaks that lookup. jacket_pos is
                // the item's position in this list.
                int size = upcomingItems.size();
                for (int i3 = 0; i3 < size; i3++) {
                    QueueTrack logEntry = (QueueTrack) upcomingItems.get(i3);
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("title", logEntry.title);
                    jSONObject3.put("artist", logEntry.artist);
                    jSONObject3.put("contents_id", logEntry.contentsId);
                    jSONObject3.put("jacket_pos", i3);
                    jSONArray.put(jSONObject3);
                }
                jSONObject2.put("now_pl_list", jSONArray);
                jSONObject2.put("ch_title", channel.title);
                jSONObject2.put("ch_cd", channel.code);
                jSONObject2.put("cmd_id", i2);
                return jSONObject2.toString();
            }
            // Commands 21 and 31 share the menu lookup.
            case 21:
            case 31: {
                CommandRequest commandRequest = new CommandRequest(str);
                int i8 = commandRequest.type;
                // Types above 10 are follow-up levels reached from entries emitted elsewhere in
                // this method. Type 33 lists items via queryItems with flag 0 and 55 with flag 1.
                // Type 44 lists the scenes of a middle scene, and 444 lists the channels of one
                // scene. Any other type above 10 returns null. Case 4 emits ch_type 44 and the 44
                // branch emits ch_type 444, so the chain 4 → 44 → 444 depends on these values
                // staying in step.
                if (10 < i8) {
                    MenuItem menuItem = new MenuItem();
                    menuItem.groupCode = commandRequest.groupCode;
                    if (i8 != 33) {
                        if (i8 != 44) {
                            if (i8 == 55) {
                                executorFactory.getClass();
                                return AppContext.buildListResponse(commandRequest, FavoriteTask.queryItems(commandRequest, 1));
                            }
                            if (i8 != 444) {
                                return null;
                            }
                        }
                        if (i8 != 44) {
                            executorFactory.getClass();
                            UsenApplication.appContext.getClass();
                            ChannelManager channelManager = (ChannelManager) UsenApplication.core.localStorage.owner;
                            ArrayList queryChannelsByScene = channelManager.queryChannelsByScene(menuItem);
                            int size2 = queryChannelsByScene.size();
                            int i9 = commandRequest.offset;
                            // An offset past the end yields an empty list. For example, 10
                            // channels with offset 12 give [], while offset 10 is still handed to
                            // sliceList.
                            return AppContext.buildListResponse(commandRequest, i9 <= size2 ? FavoriteTask.sliceList(queryChannelsByScene, i9, commandRequest.limit) : new ArrayList());
                        }
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        ChannelManager channelManager2 = (ChannelManager) UsenApplication.core.localStorage.owner;
                        channelManager2.getClass();
                        // groupCode is bound as a selection argument, not spliced into the SQL.
                        // Rows come back in sort_id order, and that order is kept in the reply.
                        // The cursor is closed in finally even if reading a row throws.
                        String query = "select sc.ch_scene_no, sc.ch_scene_name, sc.icon_path from t_ch_middle_scene as msc inner join m_ch_scene sc on msc.ch_scene_no = sc.ch_scene_no and msc.middle_scene_code = ? order by sc.sort_id asc";
                        ArrayList arrayList = new ArrayList();
                        Cursor rawQuery = ((DatabaseHelper) channelManager2.third).getReadableDatabase().rawQuery(query, new String[]{String.valueOf(menuItem.groupCode)});
                        try {
                            while (rawQuery.moveToNext()) {
                                SceneItem playlogToggle = new SceneItem();
                                playlogToggle.groupCode = rawQuery.getString(0);
                                playlogToggle.name = rawQuery.getString(1);
                                playlogToggle.iconPath = rawQuery.getString(2);
                                arrayList.add(playlogToggle);
                            }
                        } finally {
                            rawQuery.close();
                        }
                        JSONObject jSONObject4 = new JSONObject();
                        JSONArray jSONArray2 = new JSONArray();
                        Iterator it3 = arrayList.iterator();
                        while (it3.hasNext()) {
                            SceneItem playlogToggle2 = (SceneItem) it3.next();
                            JSONObject jSONObject5 = new JSONObject();
                            jSONObject5.put("name", playlogToggle2.name);
                            // Each scene is advertised with ch_type 444 and has_next_ch true, so
                            // choosing it leads to a type 444 request with this group code,
                            // handled above.
                            jSONObject5.put("ch_type", 444);
                            jSONObject5.put("group_cd", playlogToggle2.groupCode);
                            jSONObject5.put("has_next_ch", true);
                            jSONArray2.put(jSONObject5);
                        }
                        jSONObject4.put("scene", jSONArray2);
                        // The reply carries cmd_id 23 whatever the request's cmd_id was.
                        jSONObject4.put("cmd_id", 23);
                        return jSONObject4.toString();
                    }
                    executorFactory.getClass();
                    return AppContext.buildListResponse(commandRequest, FavoriteTask.queryItems(commandRequest, 0));
                }
                switch (i8) {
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
                            menuItem.name = UsenApplication.appContext.getString(2131558449);
                            menuItem.description = UsenApplication.appContext.getString(2131558476);
                            menuItem.type = 6;
                            menuItem.groupCode = "99";
                            ArrayList singleGroup = new ArrayList(1);
                            singleGroup.add(menuItem);
                            menuGroups = singleGroup;
                        }
                        JSONObject jSONObject = new JSONObject();
                        JSONArray jSONArray = new JSONArray();
                        for (MenuItem menuItem : (List<MenuItem>) menuGroups) {
                            JSONObject jSONObject1 = new JSONObject();
                            jSONObject1.put("name", menuItem.name);
                            jSONObject1.put("description", menuItem.description);
                            int chType = menuItem.type;
                            // Type 0 is reported as type 5.
                            if (chType == 0) {
                                chType = 5;
                            }
                            jSONObject1.put("ch_type", chType);
                            jSONObject1.put("group_cd", menuItem.groupCode);
                            // has_next_ch is computed from the original chType, so a type 0 group
                            // reported as 5 still gets false. Types 1, 2 and 6 are exactly those
                            // that case 1/2/6 answers with a list.
                            int type = menuItem.type;
                            jSONObject1.put("has_next_ch", type == 1 || type == 2 || type == 6);
                            jSONArray.put(jSONObject1);
                        }
                        jSONObject.put("ch_group", jSONArray);
                        jSONObject.put("cmd_id", commandRequest.cmdId);
                        return jSONObject.toString();
                    }
                    case 1:
                    case 2:
                    case 6: {
                        if (UsenApplication.core == null) {
                            return null;
                        }
                        int limit = commandRequest.limit;
                        int offset = commandRequest.offset;
                        if (i8 == 1) {
                            executorFactory.getClass();
                            UsenApplication.appContext.getClass();
                            ArrayList channelItems = UsenApplication.core.loadRankingList();
                            return AppContext.buildListResponse(commandRequest, offset <= channelItems.size() ? FavoriteTask.sliceList(channelItems, offset, limit) : new ArrayList());
                        }
                        if (i8 == 2) {
                            executorFactory.getClass();
                            return AppContext.buildListResponse(commandRequest, FavoriteTask.queryItems(commandRequest, 0));
                        }
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        // A null extraItems and an offset past its end both give an empty list.
                        ArrayList extraItems = UsenApplication.core.playlistState.subGroups;
                        return AppContext.buildListResponse(commandRequest,
                                extraItems != null && offset <= extraItems.size() ? FavoriteTask.sliceList(extraItems, offset, limit) : new ArrayList());
                    }
                    case 3:
                    case 5: {
                        if (UsenApplication.core == null) {
                            return null;
                        }
                        // The trailing 55 and 33 match the follow-up types that the branch above
                        // sends to queryItems with flag 1 and flag 0.
                        if (i8 == 5) {
                            executorFactory.getClass();
                            UsenApplication.appContext.getClass();
                            return AppContext.buildGroupResponse(commandRequest, UsenApplication.core.getChannelList("B"), 55);
                        }
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        return AppContext.buildGroupResponse(commandRequest, UsenApplication.core.getChannelList("C"), 33);
                    }
                    case 4: {
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        // The three scene lists become three titled sections in fixed order. Every
                        // entry has ch_type 44, so selecting one leads to the middle-scene query
                        // above. The reply always carries cmd_id 22.
                        ArrayList primaryScenes = UsenApplication.core.playlistState.purposeItems;
                        UsenApplication.appContext.getClass();
                        ArrayList secondaryScenes = UsenApplication.core.playlistState.placeItems;
                        UsenApplication.appContext.getClass();
                        ArrayList tertiaryScenes = UsenApplication.core.playlistState.moodItems;
                        JSONObject jSONObject = new JSONObject();
                        JSONArray sceneGroups = new JSONArray();
                        JSONObject firstGroup = new JSONObject();
                        firstGroup.put("title", UsenApplication.appContext.getString(2131558833));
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
                        secondGroup.put("title", UsenApplication.appContext.getString(2131558835));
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
                        thirdGroup.put("title", UsenApplication.appContext.getString(2131558834));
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
                        jSONObject.put("scene_group", sceneGroups);
                        jSONObject.put("cmd_id", 22);
                        return jSONObject.toString();
                    }
                    default:
                        return null;
                }
            }
            case 32: {
                CommandRequest commandRequest2 = new CommandRequest(str);
                int i11 = commandRequest2.type;
                // The groups of the other kind within the group named by groupCode, each with the
                // number of channels in both, as the channel screen labels them: types 2 and 33 (a
                // category) answer with the genres, type 55 (a genre) with the categories. Any
                // other type gets an empty list and no counts.
                if (i11 != 2 && i11 != 33) {
                    if (i11 == 55) {
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        ArrayList arrayList2 = UsenApplication.core.playlistState.sceneItems;
                        UsenApplication.appContext.getClass();
                        PlaybackManager playbackManager = UsenApplication.core;
                        String str5 = commandRequest2.groupCode;
                        return AppContext.buildChannelResponse(commandRequest2, arrayList2, playbackManager.localStorage.getCategoryCounts(str5));
                    }
                    return AppContext.buildChannelResponse(commandRequest2, new ArrayList(0), null);
                }
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                ArrayList arrayList3 = UsenApplication.core.playlistState.allItems;
                UsenApplication.appContext.getClass();
                PlaybackManager playbackManager = UsenApplication.core;
                String str6 = commandRequest2.groupCode;
                return AppContext.buildChannelResponse(commandRequest2, arrayList3, playbackManager.localStorage.getGenreCounts(str6));
            }
            case 33: {
                int i12 = new JSONObject(str).getInt("cmd_id");
                JSONObject jSONObject9 = new JSONObject(str);
                if (jSONObject9.has("from_ch")) {
                    jSONObject9.getInt("from_ch");
                }
                if (jSONObject9.has("to_ch")) {
                    jSONObject9.getInt("to_ch");
                }
                // "keyword" is required, and getString throws JSONException when it is absent. The
                // no-course flag is passed into the search.
                String string = jSONObject9.getString("keyword");
                boolean isCourseMissing2 = UsenApplication.core.isCourseMissing();
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                ArrayList searchChannels = ((ChannelManager) UsenApplication.core.localStorage.owner).searchChannels(string, isCourseMissing2);
                JSONObject jSONObject10 = new JSONObject();
                JSONArray jSONArray4 = new JSONArray();
                Iterator it7 = searchChannels.iterator();
                while (it7.hasNext()) {
                    Channel channel3 = (Channel) it7.next();
                    JSONObject jSONObject11 = new JSONObject();
                    jSONObject11.put("title", channel3.title);
                    jSONObject11.put("ch_cd", channel3.code);
                    jSONArray4.put(jSONObject11);
                }
                jSONObject10.put("ch_list", jSONArray4);
                jSONObject10.put("cmd_id", i12);
                return jSONObject10.toString();
            }
            case 41: {
                int i13 = new JSONObject(str).getInt("cmd_id");
                JSONObject jSONObject12 = new JSONObject(str);
                if (jSONObject12.has("from_ch")) {
                    jSONObject12.getInt("from_ch");
                }
                if (jSONObject12.has("to_ch")) {
                    jSONObject12.getInt("to_ch");
                }
                boolean isCourseMissing3 = UsenApplication.core.isCourseMissing();
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                List<Channel> loadFavoriteList2 = UsenApplication.core.loadFavoriteList();
                Iterator it;
                // When no course is set, channels with index 0 are dropped; hidden channels are
                // always dropped. Both filters remove through the iterator, so loadFavoriteList
                // must return a list that supports removal.
                if (isCourseMissing3) {
                    it = loadFavoriteList2.iterator();
                    while (it.hasNext()) {
                        if (((Channel) it.next()).index == 0) {
                            it.remove();
                        }
                    }
                }
                it = loadFavoriteList2.iterator();
                while (it.hasNext()) {
                    if (!((Channel) it.next()).visible) {
                        it.remove();
                    }
                }
                JSONObject jSONObject13 = new JSONObject();
                JSONArray jSONArray5 = new JSONArray();
                for (Channel channel4 : loadFavoriteList2) {
                    JSONObject jSONObject14 = new JSONObject();
                    jSONObject14.put("title", channel4.title);
                    jSONObject14.put("ch_cd", channel4.code);
                    jSONArray5.put(jSONObject14);
                }
                jSONObject13.put("ch_list", jSONArray5);
                jSONObject13.put("cmd_id", i13);
                return jSONObject13.toString();
            }
            case 42: {
                int i14 = new JSONObject(str).getInt("cmd_id");
                JSONObject jSONObject15 = new JSONObject(str);
                if (jSONObject15.has("from_ch")) {
                    jSONObject15.getInt("from_ch");
                }
                if (jSONObject15.has("to_ch")) {
                    jSONObject15.getInt("to_ch");
                }
                boolean isCourseMissing4 = UsenApplication.core.isCourseMissing();
                executorFactory.getClass();
                UsenApplication.appContext.getClass();
                ArrayList syncFavorites = UsenApplication.core.syncFavorites();
                // Same filtering as request 41, applied to the list from syncFavorites, which must
                // also support removal.
                if (isCourseMissing4) {
                    Iterator it8 = syncFavorites.iterator();
                    while (it8.hasNext()) {
                        if (((Channel) it8.next()).index == 0) {
                            it8.remove();
                        }
                    }
                }
                Iterator it9 = syncFavorites.iterator();
                while (it9.hasNext()) {
                    if (!((Channel) it9.next()).visible) {
                        it9.remove();
                    }
                }
                JSONObject jSONObject16 = new JSONObject();
                JSONArray jSONArray6 = new JSONArray();
                Iterator it10 = syncFavorites.iterator();
                while (it10.hasNext()) {
                    Channel channel5 = (Channel) it10.next();
                    JSONObject jSONObject17 = new JSONObject();
                    jSONObject17.put("title", channel5.title);
                    jSONObject17.put("ch_cd", channel5.code);
                    jSONArray6.put(jSONObject17);
                }
                jSONObject16.put("ch_list", jSONArray6);
                jSONObject16.put("cmd_id", i14);
                return jSONObject16.toString();
            }
            case 43: {
                int i15 = new JSONObject(str).getInt("cmd_id");
                JSONObject jSONObject18 = new JSONObject(str);
                String string2 = jSONObject18.getString("ch_cd");
                boolean z = jSONObject18.getBoolean("is_add_fav");
                PlaybackManager playbackManager = UsenApplication.core;
                // Status codes: 0 added, 1 add requested but already a favourite, 2 removed, 3
                // removal requested but not a favourite.
                int i16 = 1;
                if (z) {
                    if (!playbackManager.containsChannel(string2)) {
                        executorFactory.getClass();
                        UsenApplication.appContext.getClass();
                        UsenApplication.core.addChannel(string2);
                        i16 = 0;
                    }
                } else if (playbackManager.containsChannel(string2)) {
                    executorFactory.getClass();
                    UsenApplication.appContext.getClass();
                    UsenApplication.core.removeChannel(string2);
                    i16 = 2;
                } else {
                    i16 = 3;
                }
                JSONObject jSONObject19 = new JSONObject();
                jSONObject19.put("status", i16);
                jSONObject19.put("ch_cd", string2);
                jSONObject19.put("cmd_id", i15);
                return jSONObject19.toString();
            }
            case 51: {
                PlaybackManager playbackManager = UsenApplication.core;
                int i17 = new JSONObject(str).getInt("cmd_id");
                JSONObject jSONObject20 = new JSONObject(str);
                String str7 = null;
                if (jSONObject20.has("ch_cd")) {
                    str7 = jSONObject20.getString("ch_cd");
                }
                int status = 0;
                // Status 0 means playback was started, and 1 means it was stopped because is_pl
                // was false. Status 2 means the requested channel was already playing and nothing
                // changed. ch_cd is optional in the JSON: without it the current channel is played.
                if (jSONObject20.getBoolean("is_pl")) {
                    executorFactory.getClass();
                    UsenApplication.appContext.getClass();
                    Channel findChannel = UsenApplication.core.playlistState.findGroup(str7 != null ? str7 : UsenApplication.core.playlistState.currentGroup.code);
                    if (playbackManager.online) {
                        UsenApplication.appContext.getClass();
                        Channel channel6 = UsenApplication.core.playlistState.currentGroup;
                        // Already playing the requested channel.
                        if (findChannel.code.equals(channel6.code)) {
                            JSONObject jSONObject21 = new JSONObject();
                            jSONObject21.put("status", 2);
                            jSONObject21.put("cmd_id", i17);
                            String response = jSONObject21.toString();
                            UsenApplication.appContext.getClass();
                            return response;
                        }
                        // The current playback is stopped before switching only when online;
                        // offline, playChannel is called directly.
                        playbackManager.sendStopCommand();
                    }
                    playbackManager.playChannel(findChannel.code, null, null);
                } else {
                    playbackManager.sendStopCommand();
                    status = 1;
                }
                JSONObject jSONObject212 = new JSONObject();
                jSONObject212.put("status", status);
                jSONObject212.put("cmd_id", i17);
                String response = jSONObject212.toString();
                UsenApplication.appContext.getClass();
                return response;
            }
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
     * Runs on every session end, including refused handshakes and request 2, and does not check
     * initialized. It broadcasts connected=false and resets the session timeout from the
     * "off_timer" preference (default 3 hours). It then stops playback if online and empties
     * CacheHolder, so data loaded for request 12 is fetched again in the next session.
     */
    public void disconnect() {
        BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
        bluetoothHelper.getClass();
        Intent intent = new Intent("com.galreno.smart.sumahodeusen.action.connection_changed");
        intent.putExtra("KEY_IS_CONNECTED", false);
        UsenApplication.appContext.sendBroadcast(intent);
        ((FavoriteTask) this.gate).getClass();
        UsenApplication.appContext.getClass();
        ((ChannelManager) UsenApplication.core.localStorage.owner).getClass();
        PlaybackManager.sessionTimeoutMillis = AppContext.getPreferences().getLong("off_timer", 10800000L);
        PlaybackManager playbackManager = UsenApplication.core;
        if (playbackManager.online) {
            playbackManager.sendStopCommand();
        }
        CacheHolder.instance.entries.clear();
        this.initialized = false;
    }

    /**
     * Synchronized and idempotent: once initialized is set, later calls return at once, and the
     * SettingsController is built only while cache is still null. It must run before loadSettings,
     * which reads cache as SettingsController.
     */
    public synchronized void initSettings(Kit kit, SessionInfo sessionInfo, FabricDefaults crashlyticsKit, String str, String str2, String str3, NetworkInfo settingsCallback) {
        if (this.initialized) {
            return;
        }
        if (((SettingsController) this.cache) == null) {
            PrefixedContext context = kit.context;
            String str4 = sessionInfo.appId;
            String apiKey = FabricDefaults.getApiKey(context);
            String packageName = sessionInfo.getPackageName();
            FabricDefaults crashlyticsKit2 = new FabricDefaults(0);
            FabricDefaults crashlyticsKit3 = new FabricDefaults(0);
            Dispatcher dispatcher = new Dispatcher(3, kit);
            String appIdentifier = CacheUtil.getAppIdentifier(context);
            Locale locale = Locale.US;
            String format = String.format(locale, "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", str4);
            CrashlyticsHttpClient crashlyticsHttpClient = new CrashlyticsHttpClient(kit, str3, format, crashlyticsKit, 1, 0);
            this.cache = new SettingsController(kit, new AppRequestInfo(apiKey, SessionInfo.getDeviceModel(), SessionInfo.sanitize(Build.VERSION.INCREMENTAL), SessionInfo.sanitize(Build.VERSION.RELEASE), sessionInfo.getInstallationId(), CacheUtil.encodeHex(CacheUtil.getIdentifierFromContext(context)), str2, str, StatusCodes.toSegment(StatusCodes.classifyPackage(packageName)), appIdentifier), crashlyticsKit2, crashlyticsKit3, dispatcher, crashlyticsHttpClient, settingsCallback);
        }
        this.initialized = true;
    }

    @Override
    public String d() {
        // The resource is looked up once. initialized is set even when the resource is missing, so
        // the lookup is not repeated and later calls go straight to the fallback.
        if (!this.initialized) {
            Context context = (Context) this.holder;
            int resourceId = CacheUtil.getResourceIdentifier(context, "com.google.firebase.crashlytics.unity_version", "string");
            String string;
            // A resource id of 0 is treated as a missing string resource.
            if (resourceId != 0) {
                string = context.getResources().getString(resourceId);
                Fabric.getLogger().isLoggable(3, "Fabric");
            } else {
                string = null;
            }
            this.cache = string;
            this.initialized = true;
        }
        if (this.cache != null) {
            return (String) this.cache;
        }
        // Only reached when no string was found. The fallback is consulted on every call; if it is
        // null, the result is null.
        V_2 fallbackProvider = (V_2) this.gate;
        String unityVersion = fallbackProvider != null ? fallbackProvider.d() : null;
        return unityVersion;
    }

    /**
     * The result is stored before the latch is counted down, so threads released from
     * awaitSettings read the new value, and the latch makes that write visible to them. Returns
     * false, and logs, when no settings were obtained.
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
     * Blocks until loadSettings has run once and afterwards returns immediately with the stored
     * value. Returns null when loading produced nothing or the wait is interrupted.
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
     * Handles requests 2 and 12 and ignores every other id. Request 2 echoes the cmd_id to the
     * peer before disconnecting, so the reply goes out before the session state is cleared.
     */
    public void handleCommand(int i, String str) throws JSONException {
        BluetoothHelper bluetoothHelper = (BluetoothHelper) this.holder;
        if (i != 2) {
            if (i != 12) {
                return;
            }
            ChunkRequest chunkRequest = new ChunkRequest(str);
            ((FavoriteTask) this.gate).getClass();
            Iterator it = FavoriteTask.getUpcomingItems().iterator();
            QueueTrack logEntry;
            while (true) {
                if (!it.hasNext()) {
                    logEntry = null;
                    break;
                }
                logEntry = (QueueTrack) it.next();
                if (TextUtils.equals(logEntry.contentsId, chunkRequest.key)) {
                    break;
                }
            }
            // An unknown key, or an entry without jacketUrl, is answered with status 2 and no
            // data.
            if (logEntry != null && logEntry.jacketUrl != null) {
                String lookupValue = FavoriteTask.lookupValue(chunkRequest);
                if (lookupValue == null) {
                    // Not cached yet: load it in the background and report a pending state.
                    String str2 = logEntry.jacketUrl;
                    BluetoothHelper callback = new BluetoothHelper(this, chunkRequest);
                    ((FavoriteTask) this.cache).getClass();
                    CacheHolder cacheHolder = CacheHolder.instance;
                    String str3 = chunkRequest.key;
                    cacheHolder.getClass();
                    new Thread(new P_2(cacheHolder, str2, chunkRequest.kind, str3, callback)).start();
                    // The loaded value reaches the peer through the callback; this reply only
                    // reports status 0 with no data.
                    bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, null, 0, 0, 0));
                    return;
                }
                sendValue(bluetoothHelper, chunkRequest, lookupValue);
                return;
            }
            bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, null, 0, 0, 2));
            return;
        }
        int i6 = new JSONObject(str).getInt("cmd_id");
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("cmd_id", i6);
        bluetoothHelper.sendRaw(jSONObject.toString());
        disconnect();
    }

    /**
     * Sends a loaded value to the peer in the pieces the request asks for, as handleCommand does for
     * a cached value and BluetoothHelper.onChunkLoaded for one loaded in the background.
     */
    public final void sendValue(BluetoothHelper bluetoothHelper, ChunkRequest chunkRequest, String lookupValue) throws JSONException {
        // A non-positive chunk size, or a value shorter than one chunk (integer division
        // gives 0), is sent whole in one message with index 0 and total 0.
        if (chunkRequest.chunkSize <= 0 || lookupValue.length() / chunkRequest.chunkSize <= 0) {
            bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, lookupValue, 0, 0, 1));
            return;
        }
        // The chunk count rounds up. A 2500-character value with chunk size 1000 gives
        // 2500/1000 = 2, so chunking applies, and ceil gives 3 chunks: [0,1000),
        // [1000,2000) and [2000,2500). A value of exactly 1000 characters gives 1 chunk. A
        // chunkIndex at or beyond the count sends nothing.
        int ceil = (int) Math.ceil((double) lookupValue.length() / chunkRequest.chunkSize);
        for (int i2 = 0; i2 < ceil; i2++) {
            int i3 = chunkRequest.chunkIndex;
            // A negative index requests every chunk.
            if (i3 < 0 || i2 == i3) {
                int i4 = chunkRequest.chunkSize * i2;
                int i5 = (i2 + 1) * chunkRequest.chunkSize;
                // The last chunk is clipped to the value's length.
                if (i5 > lookupValue.length()) {
                    i5 = lookupValue.length();
                }
                bluetoothHelper.sendRaw(MessageBuilder.buildChunk(chunkRequest, lookupValue.substring(i4, i5), i2, ceil, 1));
            }
        }
    }

}
