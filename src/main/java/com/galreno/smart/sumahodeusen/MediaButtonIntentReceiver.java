package com.galreno.smart.sumahodeusen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * Receives media button presses (headset, Bluetooth keys) when no session is active and hands the
 * key to the app's media session, whose callback plays or stops.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlaybackManager core = UsenApplication.core;
        if (event == null || core == null || core.playerControl == null) {
            return;
        }
        MediaSessionCompat session = core.playerControl.mediaSession;
        if (session != null) {
            session.getController().dispatchMediaButtonEvent(event);
        }
    }
}
