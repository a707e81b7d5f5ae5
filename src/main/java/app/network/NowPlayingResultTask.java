/*
 * When run, forwards position, stationId and items to whatever listener the PlaybackManager holds
 * at that moment. The listener is read in run, not in the constructor. A screen that unregistered
 * in between therefore gets nothing, and the result is dropped rather than kept.
 */
package app.network;

import java.util.ArrayList;

import app.ui.PlaybackCallback;
import app.ui.PlaybackManager;

/**
 * The app's runnable that hands a now-playing answer to the screen on top,
 * on the handler's thread: the position of the current track, the channel asked for and the track
 * list (null when the request failed).
 */
public final class NowPlayingResultTask implements Runnable {

    public final PlaybackManager owner;
    public final ArrayList items;
    public final int index;
    public final String stationId;
    public final int position;
    public final boolean reload;

    public NowPlayingResultTask(PlaybackManager owner, ArrayList items, int index, String stationId, int position, boolean reload) {
        this.owner = owner;
        this.items = items;
        this.index = index;
        this.stationId = stationId;
        this.position = position;
        this.reload = reload;
    }

    @Override
    public final void run() {
        PlaybackCallback listener = this.owner.listener;
        if (listener != null) {
            listener.onListResult(this.position, this.stationId, this.items);
        }
    }
}
