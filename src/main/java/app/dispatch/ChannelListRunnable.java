/*
 * Captures a channel list with its listId and cref when built, and when run hands them to the
 * owner's listener through onSearchResult.
 */
package app.dispatch;

import java.util.ArrayList;

import app.ui.PlaybackCallback;
import app.ui.PlaybackManager;

/**
 * Hands a recommended channel list to the screen on top, on the handler's thread. listId is the
 * list asked for ("3" the channel tab, "2" favorites), which tells the screen where to show it.
 */
public final class ChannelListRunnable implements Runnable {

    public final PlaybackManager owner;
    public final ArrayList channels;
    public final String listId;
    public final String cref;
    public final int kind;

    public ChannelListRunnable(PlaybackManager owner, ArrayList channels, String listId, String cref, int kind) {
        this.owner = owner;
        this.channels = channels;
        this.listId = listId;
        this.cref = cref;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The listener is read at run time, not at construction, and a null listener makes the run
        // do nothing.
        PlaybackCallback listener = this.owner.listener;
        if (listener != null) {
            listener.onSearchResult(this.channels, this.listId, this.cref);
        }
    }
}
