/*
 * Robolectric tests of playback. They start and stop play from the bottom bar, the player screen,
 * broadcasts, phone calls and the finish command, then check the core's online flag,
 * notifications, the service's foreground state, the play log and the history. Each test instance
 * owns a Host.PlayerService, and every wait goes through service.waitFor so that start intents
 * reach UsenMusicPlayerService. System properties that change the server's stream are cleared
 * after each test.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import app.channel.QueueTrack;
import app.channel.PlaylogDatabase;

import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.PlayView;
import com.galreno.smart.sumahodeusen.view.ThumbnailView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * JUnit creates a new instance for every test, so each test starts with no service controller
     * and start ids from 1.
     */
    final Host.PlayerService service = new Host.PlayerService();

    @Test
    public void playAndStopFromTheBottomBar() {
        MainActivity main = Host.signIn("demo", "demo1234");
        ToggleButton toggle = main.findViewById(R.id.play_toggle);
        // The toggle is checked while nothing plays. One click must leave it unchecked with
        // core.online true, and its description must read button_on.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        service.waitFor(() -> UsenApplication.core.online && !toggle.isChecked(), 10000);
        assertEquals(main.getString(R.string.button_on), toggle.getContentDescription());
        // The progress dialog is gone: the system gives the window its focus back.
        main.onWindowFocusChanged(true);
        ThumbnailView thumbnail = main.findViewById(R.id.thumbnail);
        // The thumbnail shows its loading indicator, along with the title of the current group.
        assertEquals(View.VISIBLE, thumbnail.loadingIndicator.getVisibility());
        assertEquals(UsenApplication.core.playlistState.currentGroup.title, thumbnail.channelTitle);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 201 is the one for playback. Its channel must be registered, and the
        // service must be in the foreground under the same id.
        Notification playing = shadowOf(notifications).getNotification(201);
        assertNotNull(playing);
        assertNotNull(notifications.getNotificationChannel(playing.getChannelId()));
        assertEquals(201, shadowOf(service.get()).getLastForegroundNotificationId());
        // A second click reverses the first: the toggle is checked again, the core goes offline
        // and the service leaves the foreground.
        toggle.performClick();
        service.waitFor(() -> !UsenApplication.core.online && toggle.isChecked(), 10000);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void nowPlayingInThePlayer() {
        MainActivity main = Host.signIn("demo", "demo1234");
        // Clicking the thumbnail starts PlayerActivity. follow launches it and returns it once 1 s
        // passes with no further start.
        main.findViewById(R.id.layout_thumbnail).performClick();
        PlayerActivity player = (PlayerActivity) Host.follow(main, 1000);
        PlayView view = (PlayView) ((ViewFlipper) player.findViewById(R.id.player_flipper)).getChildAt(0);
        // The system gives the resumed screen's window the focus.
        player.onWindowFocusChanged(true);
        view.toggleButton.performClick();
        // The previous track, the one playing and the next five.
        service.waitFor(() -> view.visibleItems != null && view.listView.getChildCount() > view.headerCount, 10000);
        // 7 is one previous track, the current one and five next ones. The current track sits at
        // index headerCount, just after the header rows.
        assertEquals(7, view.visibleItems.size());
        QueueTrack current = (QueueTrack) view.visibleItems.get(view.headerCount);
        assertEquals(current.title, ((TextView) view.listView.getChildAt(view.headerCount).findViewById(R.id.song_title1)).getText().toString());
        // The notification is read only after the current track's bitmap has loaded.
        service.waitFor(() -> current.bitmap != null, 10000);
        // The notification shows the track as its text and the artist as its sub text.
        Notification playing = shadowOf(player.getSystemService(NotificationManager.class)).getNotification(201);
        assertEquals(current.title, playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(current.artist, playing.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        view.listView.getChildAt(view.headerCount).findViewById(R.id.jacket_photo).performClick();
        // Tapping the jacket photo shows a dialog fragment tagged "18" that names the track.
        service.waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("18") != null, 5000);
        Dialog dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("18")).getDialog();
        assertEquals(current.title, ((TextView) dialog.findViewById(R.id.song)).getText().toString());
    }

    @Test
    public void periodicAuthCarriesThePlayLog() {
        // This property changes the server's stream for this test only; streamAsUsual clears it.
        System.setProperty("stub.stream.speed", "100");
        MainActivity main = Host.signIn("demo", "demo1234");
        play(main);
        assertTrue(main.getDatabasePath("playlog_data_v2.db").exists());
        SQLiteDatabase playlog = (SQLiteDatabase) ((PlaylogDatabase) UsenApplication.core.localStorage.data).database;
        service.waitFor(() -> DatabaseUtils.queryNumEntries(playlog, "playlog") > 0, 20000);
        // The highest _id and its content_id are joined with a space, so logged[0] is the id and
        // logged[1] the content id.
        String[] logged = DatabaseUtils.stringForQuery(playlog, "select max(_id) || ' ' || content_id from playlog", null).split(" ");
        // A different auth code after the report shows that a new auth response was received.
        String authCode = service.get().musicReceiver.lastAuthCode;
        // The five-minute report, run as the service's timer runs it.
        new Thread(service.get().statusReporter).start();
        service.waitFor(() -> !authCode.equals(service.get().musicReceiver.lastAuthCode), 10000);
        // After the report, every playlog row up to the logged id is gone, the server holds a log
        // with that content id, and playback is still online.
        assertEquals(0, DatabaseUtils.queryNumEntries(playlog, "playlog", "_id <= ?", new String[] {logged[0]}));
        assertTrue(StubServer.playLogs("demo").stream().anyMatch(log -> log.contains(logged[1])));
        assertTrue(UsenApplication.core.online);
    }

    @Test
    public void historyKeepsTheNewestChannels() throws Exception {
        MainActivity main = Host.signIn("demo", "demo1234");
        // The history is filled to its maximum with channels 90, 91 and so on. Playing must keep
        // the length at max, put the current channel first and shift 90 to second. For example,
        // with max 3, [90, 91, 92] becomes [current, 90, 91].
        int max = main.getResources().getInteger(R.integer.maxrecentcount);
        JSONArray history = new JSONArray();
        for (int i = 0; i < max; i++) {
            history.put(new JSONObject(Map.of("channel", "9" + i, "date", "2026/01/01 10:00")));
        }
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("historyList", history.toString()).commit();
        play(main);
        // Waits until the history preference differs from what was written.
        service.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(main).getString("historyList", "").equals(history.toString()), 5000);
        JSONArray saved = new JSONArray(PreferenceManager.getDefaultSharedPreferences(main).getString("historyList", ""));
        assertEquals(max, saved.length());
        assertEquals(UsenApplication.core.playlistState.currentGroup.code, saved.getJSONObject(0).getString("channel"));
        assertEquals("90", saved.getJSONObject(1).getString("channel"));
    }

    @Test
    public void stopsWhenAudioBecomesNoisy() {
        MainActivity main = Host.signIn("demo", "demo1234");
        play(main);
        // This is the broadcast the system sends when audio output is about to turn noisy; it must
        // stop playback and take the service out of the foreground.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        service.waitFor(() -> !UsenApplication.core.online, 5000);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void pausesForAPhoneCallAndPlaysAfterIt() throws Exception {
        // Granted before the app starts, so the permission already holds when the app checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Host.signIn("demo", "demo1234");
        // Playing again after the call is for a player driven by the remote, so one is connected.
        BluetoothRemoteTest.Remote.connect().send("{\"cmd_id\":1,\"ver\":1}");
        play(main);
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must stop playback, and returning to idle must start it again within 10
        // s.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        service.waitFor(() -> !UsenApplication.core.online, 5000);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        service.waitFor(() -> UsenApplication.core.online, 10000);
    }

    @Test
    public void toggleAndFinishCommands() {
        MainActivity main = Host.signIn("demo", "demo1234");
        play(main);
        // The play/stop toggle a media button or the notification sends to the service.
        Intent button = new Intent("com.galreno.smart.sumahodeusen.action.toggle");
        main.sendBroadcast(button);
        service.waitFor(() -> !UsenApplication.core.online, 5000);
        main.sendBroadcast(button);
        service.waitFor(() -> UsenApplication.core.online, 10000);
        // After the finish command the service stops itself, and the core is left neither online
        // nor ready.
        UsenApplication.core.sendFinishCommand();
        service.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 5000);
        assertFalse(UsenApplication.core.online);
        assertFalse(UsenApplication.core.isReady());
    }

    @Test
    public void playRefusedForAnAccountThatMayNotPlay() {
        // For this account a click on the toggle brings up dialog "12" with the course message,
        // while the toggle stays checked, the core stays offline and the service leaves the
        // foreground.
        MainActivity main = Host.signIn("expired", "pass0000");
        ToggleButton toggle = main.findViewById(R.id.play_toggle);
        toggle.performClick();
        service.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("12") != null, 10000);
        assertEquals("This channel is not in your course.", main.getSupportFragmentManager().findFragmentByTag("12").getArguments().getString("extra_dialog_message"));
        assertTrue(toggle.isChecked());
        assertFalse(UsenApplication.core.online);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void lostStreamStopsAndTellsTheUser() {
        // Set for this test only. With it the stream is lost, and the app must go offline and show
        // dialog "6".
        System.setProperty("stub.stream.packets", "5");
        MainActivity main = Host.signIn("demo", "demo1234");
        play(main);
        service.waitFor(() -> !UsenApplication.core.online && main.getSupportFragmentManager().findFragmentByTag("6") != null, 15000);
        assertTrue(((ToggleButton) main.findViewById(R.id.play_toggle)).isChecked());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @After
    public void streamAsUsual() {
        System.clearProperty("stub.stream.speed");
        System.clearProperty("stub.stream.packets");
    }

    /**
     * Expects the toggle to be stopped (checked); one click must bring the core online within 10
     * s.
     */
    void play(MainActivity main) {
        main.findViewById(R.id.play_toggle).performClick();
        service.waitFor(() -> UsenApplication.core.online, 10000);
    }
}
