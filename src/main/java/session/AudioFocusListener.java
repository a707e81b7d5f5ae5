/*
 * Sends the player's stop command when audio focus is lost, whether for good or for a while, as
 * long as the player is online.
 */
package session;

import android.media.AudioManager;

import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import crash.report.MediaPlaybackController;

/**
 * Stops the stream when another app takes the audio focus.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final MediaPlaybackController controller;

    public AudioFocusListener(MediaPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Other changes, such as a loss that allows ducking or a regain of focus, leave playback
        // alone.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            PlaybackManager core = UsenApplication.core;
            // core may be null, and the stop command goes out only while core reports online.
            if (core != null && core.online) {
                core.sendStopCommand();
            }
        }
    }
}
