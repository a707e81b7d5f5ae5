/*
 * Handles a row tap by building a player intent for the tapped channel and starting the activity,
 * and reads the shared PlaybackManager to decide whether playback restarts. Both kinds run the
 * same code. kind only records which fragment owns the listener, and owner is cast to Fragment to
 * get its activity.
 */
package app.callback;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.channel.Channel;
import app.ui.ChannelListAdapter;
import app.ui.DisplayMode;
import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * Row taps of the channel lists outside the channel tab: kind 1 the favorite and history lists
 * (owner FavoriteChannelFragment), kind 2 the web slider's list (owner WebSliderFragment). A
 * visible channel opens the player on it; rows that are not channels, and hidden rows such as the
 * "no channel" placeholder, do nothing.
 */
public final class Callback implements AdapterView.OnItemClickListener {

    public final int kind;
    public final Object owner;

    public Callback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Null items and rows that are not channels fail the instanceof check and return.
        if (!(item instanceof Channel)) {
            return;
        }
        Channel selected = (Channel) item;
        FragmentActivity activity = ((Fragment) this.owner).getActivity();
        // A fragment that is no longer attached has no activity, so the tap is dropped.
        if (!selected.visible || activity == null) {
            return;
        }
        PlaybackManager core = UsenApplication.core;
        Intent player = new Intent(activity, PlayerActivity.class);
        player.putExtra("state", DisplayMode.PLAYER);
        player.putExtra("extra_channel_id", selected.code);
        // When online, tapping the playing channel reopens the player without restarting it; any
        // other channel stops the one playing first.
        if (core.online) {
            Channel playing = core.playlistState.currentGroup;
            if (playing != null && selected.code.equals(playing.code)) {
                player.putExtra("play", false);
                activity.startActivity(player);
                return;
            }
            core.sendStopCommand();
        }
        // Reached when offline, or after another channel was stopped.
        player.putExtra("play", true);
        // Recommended rows also carry the list they came from to the player.
        Adapter adapter = parent.getAdapter();
        // A list with headers wraps the real adapter; unwrapping it lets the ChannelListAdapter
        // check below still match.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Both extras need the checked flag and a ChannelListAdapter; without either, the player
        // gets neither extra.
        if (selected.checked && adapter instanceof ChannelListAdapter) {
            player.putExtra("s", ((ChannelListAdapter) adapter).sourceName);
            player.putExtra("cref", ((ChannelListAdapter) adapter).sectionTitle);
        }
        activity.startActivity(player);
    }
}
