/*
 * Loads the now-playing list for one station and, back on the UI thread, updates the Bluetooth
 * remote, the cached track list, the media notification and the PlaybackManager. doInBackground
 * parses the nowplaying array and curr_pos into an IndexedList, or returns null on any failure.
 * onPostExecute may send command 13 over Bluetooth when the current track changed. Then, only for
 * a reload of the station currently shown, it either replaces the cached list or steps past a
 * cached entry, and it always posts a NowPlayingResultTask.
 */
package app.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.BluetoothHelper;
import app.bluetooth.ChannelManager;
import app.channel.Channel;
import app.channel.FileLogStore;
import app.channel.QueueTrack;
import app.channel.MenuStore;
import app.command.CommandHandler;
import app.ui.PlaybackManager;
import crash.report.MediaPlaybackController;

public final class NowPlayingTask extends AsyncTask<Object, Object, Object> {
    public FavoriteChannelApi owner;
    /**
     * When false, the cached list and the notification are left alone; only the Bluetooth check
     * and the result post run.
     */
    public boolean reload;
    /**
     * Passed through unchanged to NowPlayingResultTask.
     */
    public int index;
    /**
     * Copied onto every parsed track and compared with the current group's code to decide whether
     * the cache may be touched.
     */
    public String stationId;
    public ChannelManager client;

    @Override
    public final Object doInBackground(Object[] objects) {
        ChannelManager channelManager = this.client;
        try {
            if (!channelManager.fetchUrl(true)) {
                return null;
            }
            // execute must receive at least one argument, a Channel or null, or this line throws.
            Channel channel = (Channel)objects[0];
            return this.fetchNowPlaying();
        } catch (UsenMusicPlayerException usenMusicPlayerException) {
            usenMusicPlayerException.printStackTrace();
        } finally {
            channelManager.disconnect();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object object) {
        IndexedList indexedList = (IndexedList)object;
        int failed = 0;
        int position;
        ArrayList<QueueTrack> items;
        if (indexedList != null) {
            items = indexedList.items;
            position = indexedList.position;
        } else {
            items = null;
            failed = 1;
            position = 0;
        }
        FavoriteChannelApi api = this.owner;
        CommandHandler commandHandler = (CommandHandler)api.playbackManager.playerApp.bluetoothRemote.first;
        // Only a curr_pos inside the nowplaying list names a track.
        if (commandHandler.initialized && items != null && 0 <= position && position < items.size() && items.get(position) != null) {
            QueueTrack current = UsenApplication.core.settingsState.currentItem();
            // Command 13 is sent only when the track's contentsId (filled from contents_id) differs
            // from the stored current entry.
            if (current == null || !TextUtils.equals(current.contentsId, items.get(position).contentsId)) {
                try {
                    JSONObject command = new JSONObject();
                    command.put("cmd_id", 13);
                    String message = command.toString();
                    ((BluetoothHelper)commandHandler.holder).sendRaw(message);
                } catch (JSONException jSONException) {
                    throw new RuntimeException(jSONException);
                }
            }
        }
        PlaybackManager playbackManager = api.playbackManager;
        MenuStore menuStore = playbackManager.playlistState;
        Channel currentGroup = menuStore.currentGroup;
        String stationId = this.stationId;
        boolean reload = this.reload;
        MediaPlaybackController mediaPlaybackController = playbackManager.playerControl;
        FileLogStore fileLogStore = playbackManager.settingsState;
        // failed is 1 only when the whole fetch returned null; a list that parseTracks rejected
        // still arrives with failed 0 and null items.
        switch (failed) {
            default: {
                break;
            }
            case 1: {
                // Both outcomes are ignored unless this is a reload and the station still matches
                // the current group's code; stationId must be non-null when that comparison is
                // reached.
                if (!reload || currentGroup == null || !stationId.equals(currentGroup.code)) break;
                // Request failed: move on to the next cached track, if any
                ArrayList payload = (ArrayList)fileLogStore.first;
                int capacity = fileLogStore.number;
                // Example: with five cached tracks and number 2, 4 > 2, so number becomes 3; with
                // number 4 the test fails and the cache is reset to null and -1.
                if (payload != null && payload.size() - 1 > capacity) {
                    fileLogStore.number = capacity + 1;
                } else {
                    fileLogStore.first = null;
                    fileLogStore.number = -1;
                }
                // The notification is refreshed either way, with empty values once nothing is
                // cached.
                QueueTrack entry = fileLogStore.currentItem();
                if (entry != null) {
                    mediaPlaybackController.showNotification(menuStore.currentGroup.title, entry.artist, entry.title, fileLogStore.currentBitmap());
                } else {
                    mediaPlaybackController.showNotification(null, null, null, null);
                }
                break;
            }
            case 0: {
                if (!reload || currentGroup == null || !stationId.equals(currentGroup.code)) break;
                // Keep already loaded jacket images for tracks that are still listed
                if (items != null && items.size() != 0 && fileLogStore.first != null) {
                    for (QueueTrack item : items) {
                        for (QueueTrack cached : (ArrayList<QueueTrack>)fileLogStore.first) {
                            // A cached track matches only on title, artist and startTime together;
                            // only the first match is used, and a null cached bitmap is not
                            // copied.
                            if (item.title.equals(cached.title) && item.artist.equals(cached.artist) && item.startTime.equals(cached.startTime)) {
                                Bitmap bitmap = cached.bitmap;
                                if (bitmap != null) {
                                    item.bitmap = bitmap;
                                }
                                break;
                            }
                        }
                    }
                }
                // Replaces the cache even when items is null, which happens when one entry had an
                // empty title or artist; number then takes curr_pos from the reply.
                fileLogStore.first = items;
                fileLogStore.number = position;
                // The jacket is fetched only for a current entry with no bitmap loaded and a
                // non-empty jacket value.
                if (fileLogStore.currentBitmap() == null && fileLogStore.currentItem() != null) {
                    String jacket = fileLogStore.currentItem().jacketUrl;
                    if (jacket != null && jacket.length() > 0) {
                        playbackManager.fetchPlayInfo(fileLogStore.currentItem(), fileLogStore.number);
                    }
                }
                QueueTrack entry = fileLogStore.currentItem();
                if (entry != null) {
                    mediaPlaybackController.showNotification(menuStore.currentGroup.title, entry.artist, entry.title, fileLogStore.currentBitmap());
                } else {
                    mediaPlaybackController.showNotification(null, null, null, null);
                }
            }
        }
        // Posted on every outcome; on failure items is null and position is 0.
        playbackManager.handler.post(new NowPlayingResultTask(playbackManager, items, this.index, stationId, position, reload));
    }

    /**
     * Parses only the first line of the response. A missing nowplaying or curr_pos key, or a
     * missing field in any entry, surfaces as the wrapped exception, which doInBackground turns
     * into null.
     */
    public final IndexedList fetchNowPlaying() throws UsenMusicPlayerException {
        ArrayList<QueueTrack> tracks;
        int position;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)this.client.first, "UTF-8"));
            String line = reader.readLine();
            JSONObject root = new JSONObject(line);
            JSONArray array = root.getJSONArray("nowplaying");
            tracks = this.parseTracks(array);
            position = root.getInt("curr_pos");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new UsenMusicPlayerException(unsupportedEncodingException);
        }
        catch (IOException iOException) {
            throw new UsenMusicPlayerException(iOException);
        }
        catch (JSONException jSONException) {
            throw new UsenMusicPlayerException(jSONException);
        }
        IndexedList indexedList = new IndexedList();
        indexedList.items = tracks;
        indexedList.position = position;
        return indexedList;
    }

    /**
     * Field mapping: stime to startTime, contents_id to contentsId, title to title, artist to
     * artist, jacket to jacketUrl. etime and cd_no must exist, but their values are not kept.
     * One entry with an empty title or artist makes the whole result null.
     */
    public final ArrayList<QueueTrack> parseTracks(JSONArray jSONArray) throws JSONException {
        int length = jSONArray.length();
        ArrayList<QueueTrack> tracks = new ArrayList<QueueTrack>();
        for (int i = 0; i < length; ++i) {
            JSONObject jSONObject = (JSONObject)jSONArray.get(i);
            QueueTrack track = new QueueTrack();
            track.stationId = this.stationId;
            track.startTime = jSONObject.getString("stime");
            jSONObject.getString("etime");
            track.contentsId = jSONObject.getString("contents_id");
            jSONObject.getString("cd_no");
            track.title = jSONObject.getString("title");
            track.artist = jSONObject.getString("artist");
            track.jacketUrl = jSONObject.getString("jacket");
            if ("".equals(track.title) || "".equals(track.artist)) {
                track = null;
            }
            // Stops at the first rejected entry, and the tracks already collected are discarded
            // with the list.
            if (track == null) {
                tracks = null;
                break;
            }
            tracks.add(track);
        }
        return tracks;
    }
}
