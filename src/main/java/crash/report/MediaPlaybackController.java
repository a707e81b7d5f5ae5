/*
 * Mirrors the stream player's state into the media session, the audio focus and the foreground
 * notification. setPlaybackState handles every state change and is the only place that requests
 * focus; stop and release give focus back and deactivate the session. updateNowPlaying and
 * showNotification redraw the notification only while the last state set was playing, so a track
 * update after stop posts nothing. context must be set before any method that reaches a system
 * service. mediaSession and focusListener may stay null, which skips the session calls and all
 * focus handling.
 */
package crash.report;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.galreno.smart.sumahodeusen.app.MainActivity;

import notification.NotificationBuilder;
import session.AudioFocusListener;

/**
 * Keeps the media session, the audio focus and the playback notification (id 201, the one the
 * player service runs in the foreground with) in step with the stream player.
 */
public final class MediaPlaybackController {

    public static final String CHANNEL_ID = "com.galreno.smart.sumahodeusen.notification.channel";

    /**
     * Every post uses the same id, so each notify replaces the previous notification instead of
     * adding a second one.
     */
    public static final int NOTIFICATION_ID = 201;

    /** The last state given to the session; null before the first. */
    public PlaybackStateCompat state;
    /**
     * While this is null, focus is neither requested nor abandoned.
     */
    public AudioFocusListener focusListener;
    public Context context;
    /**
     * May be null; every use checks it, so the notification and focus handling also work without a
     * session.
     */
    public MediaSessionCompat mediaSession;
    /** The channel title of the notification last built, reused when only the track changes. */
    public String title;
    /**
     * Built at the first focus request on API 26 and later and then kept, so abandoning uses the
     * same request object that was passed to requestAudioFocus.
     */
    public AudioFocusRequest focusRequest;

    /**
     * 3 (STATE_PLAYING) takes the audio focus and activates the session; any other state offers
     * play again.
     */
    public final void setPlaybackState(int playbackState) {
        // Playing offers stop, pause and toggle, and any other state offers play and toggle, so
        // the controls shown always match the state.
        long actions = playbackState == PlaybackStateCompat.STATE_PLAYING
                ? PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                : PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE;
        // Speed 1.0 while playing and 0 otherwise tells the session whether time moves on. The
        // position is left unknown, and the update time is taken from elapsedRealtime, the clock
        // PlaybackStateCompat uses.
        this.state = new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        playbackState == PlaybackStateCompat.STATE_PLAYING ? 1.0f : 0.0f, SystemClock.elapsedRealtime())
                .build();
        // The state is stored even without a session, so showNotification can still check it.
        if (this.mediaSession != null) {
            this.mediaSession.setPlaybackState(this.state);
        }
        // Focus is requested before the session is activated. Other states leave focus and
        // activity as they are; stop and release give them up.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            requestFocus();
            if (this.mediaSession != null) {
                this.mediaSession.setActive(true);
            }
        }
    }

    /**
     * The player has stopped: the session shows the given state and the focus goes back.
     */
    public final void stop(int playbackState) {
        // The state is set first, so the session shows the stopped state before it is deactivated.
        setPlaybackState(playbackState);
        abandonFocus();
        if (this.mediaSession != null) {
            this.mediaSession.setActive(false);
        }
    }

    /**
     * Gives up what playback holds (focus, active session, track data); the session itself stays
     * usable for the next play.
     */
    public final void release() {
        // Unlike stop, this leaves the playback state as it is, so showNotification still posts if
        // the last state set was playing.
        abandonFocus();
        if (this.mediaSession != null) {
            // Clearing the metadata drops the track, artist and cover art the session holds.
            this.mediaSession.setMetadata(null);
            this.mediaSession.setActive(false);
        }
    }

    /**
     * The foreground notification: channel title, track line and sub line, with the cover art as
     * large icon when there is one. Tapping it opens the main screen.
     */
    public final Notification buildNotification(String channelTitle, String text, String subText, Bitmap art) {
        Context ctx = this.context;
        // Only a non-null title is remembered for updateNowPlaying; a null title shows the app's
        // label in this notification, and the stored title keeps its last value.
        if (channelTitle != null) {
            this.title = channelTitle;
        }
        NotificationBuilder builder = new NotificationBuilder(ctx, CHANNEL_ID);
        builder.contentTitle = NotificationBuilder.limitLength(channelTitle != null ? channelTitle
                : ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
        // The content line is the song and the sub line the artist, the order in which
        // showNotification passes them.
        builder.contentText = NotificationBuilder.limitLength(text);
        builder.subText = NotificationBuilder.limitLength(subText);
        builder.setLargeIcon(art);
        Intent open = new Intent(ctx, MainActivity.class);
        // SINGLE_TOP reuses the main screen when it is already on top instead of starting another
        // copy.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent across rebuilds, and
        // from API 31 a pending intent must state whether it is mutable.
        builder.contentIntent = PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (this.mediaSession != null) {
            // MediaStyle is attached only when there is a session, because it needs the session
            // token; the framework token is taken out of the compat one.
            Notification.MediaStyle style = new Notification.MediaStyle();
            style.setMediaSession((MediaSession.Token) this.mediaSession.getSessionToken().getToken());
            builder.style = style;
        }
        // An ongoing notification cannot be swiped away while playback runs.
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        return builder.build();
    }

    /**
     * Replaces the playback notification while playing; nothing is posted when stopped, so no
     * stale notification is left behind.
     */
    public final void showNotification(String channelTitle, String artist, String song, Bitmap art) {
        // A null state means setPlaybackState has never been called, which counts as not playing.
        if (this.state == null || this.state.getState() != PlaybackStateCompat.STATE_PLAYING) {
            return;
        }
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, buildNotification(channelTitle, song, artist, art));
    }

    /**
     * The track now playing: the session's metadata and the notification show it.
     */
    public final void updateNowPlaying(String mediaId, String artist, String song, Bitmap art) {
        if (this.mediaSession != null) {
            // The album field carries the channel title remembered from the last notification,
            // which is null before any has been built.
            this.mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, this.title)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art)
                    .build());
        }
        showNotification(this.title, artist, song, art);
    }

    private void requestFocus() {
        AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null || this.focusListener == null) {
            return;
        }
        // From API 26 focus goes through an AudioFocusRequest; older versions pass the listener
        // and the stream type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.focusRequest == null) {
                this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(this.focusListener)
                        .build();
            }
            audio.requestAudioFocus(this.focusRequest);
        } else {
            audio.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonFocus() {
        AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null || this.focusListener == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No request exists before the first focus request, so there is nothing to abandon
            // until then.
            if (this.focusRequest != null) {
                audio.abandonAudioFocusRequest(this.focusRequest);
            }
        } else {
            audio.abandonAudioFocus(this.focusListener);
        }
    }
}
