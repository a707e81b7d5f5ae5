/*
 * Maps media session transport controls onto the shared player core read from
 * UsenApplication.core. onPlay starts the current group's channel, and onPause and onStop both
 * send the stop command.
 */
package session;

import android.support.v4.media.session.MediaSessionCompat;

import app.channel.Channel;
import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import crash.report.MediaPlaybackController;

/**
 * Transport controls of the media session (notification, lock screen, media buttons): play starts
 * the current channel, pause and stop end the stream.
 */
public final class SessionCallback extends MediaSessionCompat.Callback {

    public final MediaPlaybackController controller;

    public SessionCallback(MediaPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPlay() {
        PlaybackManager core = UsenApplication.core;
        // Play does nothing without a core, while the player is already online or busy, or before
        // isReady holds. A press while online therefore doesn't start the channel again.
        if (core == null || core.online || core.busy || !core.isReady()) {
            return;
        }
        Channel channel = core.playlistState.currentGroup;
        // When currentGroup is null no channel has been chosen yet, and play is ignored.
        if (channel != null) {
            core.playChannel(channel.code, null, null);
        }
    }

    @Override
    public final void onPause() {
        // Pause ends the stream in exactly the way stop does.
        onStop();
    }

    @Override
    public final void onStop() {
        PlaybackManager core = UsenApplication.core;
        if (core != null && core.online) {
            core.sendStopCommand();
        }
    }
}
