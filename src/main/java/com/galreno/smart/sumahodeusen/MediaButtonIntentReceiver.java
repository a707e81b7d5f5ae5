/*
 * Passes a media-button broadcast to the app's media session through androidx
 * MediaButtonReceiver.handleIntent, which turns the key event into a media session callback.
 */
package com.galreno.smart.sumahodeusen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.media.session.MediaButtonReceiver;

import app.ui.PlaybackManager;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * Receives media button presses (headset, Bluetooth keys) when no session is active and hands the
 * key to the app's media session, whose callback plays or stops.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // core is read from a static field and may not be set yet, and playerControl may be
        // missing. In either case the press is dropped.
        PlaybackManager core = UsenApplication.core;
        if (core != null && core.playerControl != null) {
            MediaButtonReceiver.handleIntent(core.playerControl.mediaSession, intent);
        }
    }
}
