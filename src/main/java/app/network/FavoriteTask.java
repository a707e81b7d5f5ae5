/*
 * Fetches the favourite channel list in the background and applies it on the UI thread. In mode 0
 * the response's favorite array becomes Channel objects, which are stored in the MenuStore and
 * saved to local storage, followed by a DelayedAction with code 14. In mode 1 only a successful
 * request is needed, and it clears the store's refreshing flag. The client is disconnected in
 * every case.
 */
package app.network;

import android.os.AsyncTask;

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

import app.bluetooth.ChannelManager;
import app.channel.Channel;
import app.channel.MenuStore;
import app.ui.DelayedAction;
import app.ui.PlaybackManager;

public final class FavoriteTask extends AsyncTask<Object, Object, Object> {
    public int mode;
    public FavoriteChannelApi owner;
    public ChannelManager client;

    @Override
    public final Object doInBackground(Object[] objects) {
        ChannelManager client = this.client;
        ArrayList<Channel> favorites = new ArrayList<Channel>();
        try {
            // A failed fetch gives null; mode 1 returns an empty list when the request succeeded.
            if (!client.fetchUrl(false)) {
                return null;
            }
            if (this.mode == 0) {
                favorites = this.loadFavorites();
            }
            return favorites;
        } catch (UsenMusicPlayerException usenMusicPlayerException) {
            usenMusicPlayerException.printStackTrace();
            return null;
        } finally {
            client.disconnect();
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        ArrayList arrayList = (ArrayList)object;
        PlaybackManager playbackManager = this.owner.playbackManager;
        MenuStore menuStore = playbackManager.playlistState;
        switch (this.mode) {
            case 0: {
                // A null list, from a failed request or a parse error in loadFavorites, leaves the
                // stored channels untouched.
                if (arrayList == null) break;
                menuStore.setChannels(arrayList);
                playbackManager.localStorage.saveFavoriteList(arrayList);
                playbackManager.handler.post(new DelayedAction(playbackManager, 14));
                break;
            }
            case 1: {
                // On a failed request refreshing keeps its current value.
                if (arrayList == null) break;
                menuStore.refreshing = false;
            }
        }
    }

    /**
     * Parses only the first line of the response. The favorite value is read as text and parsed
     * again as an array, and each element's string becomes one Channel; any read or JSON error
     * gives null.
     */
    public final ArrayList<Channel> loadFavorites() {
        ArrayList<Channel> favorites = new ArrayList<Channel>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)this.client.first, "UTF-8"));
            String line = reader.readLine();
            JSONObject root = new JSONObject(line);
            JSONArray array = new JSONArray(root.getString("favorite"));
            for (int index = 0; index < array.length(); ++index) {
                favorites.add(new Channel(array.getString(index)));
            }
            return favorites;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
            return null;
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
            return null;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
    }
}
