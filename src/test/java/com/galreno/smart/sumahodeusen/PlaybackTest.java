package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import app.channel.LogEntry;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.view.PlayView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.app.UsenMusicPlayerService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    ServiceController<UsenMusicPlayerService> service;
    int startId;

    @Test
    public void playAndStopFromTheBottomBar() {
        MainActivity main = signIn("demo", "demo1234");
        ToggleButton toggle = main.findViewById(R.id.play_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        waitFor(() -> UsenApplication.core.online && !toggle.isChecked(), 10000);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification playing = shadowOf(notifications).getNotification(201);
        assertNotNull(playing);
        assertNotNull(notifications.getNotificationChannel(playing.getChannelId()));
        assertEquals(201, shadowOf(service.get()).getLastForegroundNotificationId());
        toggle.performClick();
        waitFor(() -> !UsenApplication.core.online && toggle.isChecked(), 10000);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void nowPlayingInThePlayer() {
        MainActivity main = signIn("demo", "demo1234");
        main.findViewById(R.id.layout_thumbnail).performClick();
        PlayerActivity player = (PlayerActivity) Host.follow(main, 1000);
        PlayView view = (PlayView) ((ViewFlipper) player.findViewById(R.id.player_flipper)).getChildAt(0);
        // The system gives the resumed screen's window the focus.
        player.onWindowFocusChanged(true);
        view.toggleButton.performClick();
        // The previous track, the one playing and the next five.
        waitFor(() -> view.visibleItems != null && view.listView.getChildCount() > view.headerCount, 10000);
        assertEquals(7, view.visibleItems.size());
        LogEntry current = (LogEntry) view.visibleItems.get(view.headerCount);
        assertEquals(current.accountId, ((TextView) view.listView.getChildAt(view.headerCount).findViewById(R.id.song_title1)).getText().toString());
        waitFor(() -> current.bitmap != null, 10000);
        view.listView.getChildAt(view.headerCount).findViewById(R.id.jacket_photo).performClick();
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("18") != null, 5000);
        Dialog dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("18")).getDialog();
        assertEquals(current.accountId, ((TextView) dialog.findViewById(R.id.song)).getText().toString());
    }

    MainActivity signIn(String id, String password) {
        Host.startServer();
        Activity activity = Host.follow(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 5000);
        assertEquals(LoginActivity.class, activity.getClass());
        ((TextView) activity.findViewById(R.id.login_id)).setText(id);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        activity = Host.follow(activity, 5000);
        assertEquals(MainActivity.class, activity.getClass());
        return (MainActivity) activity;
    }

    /** Runs the main thread, handing the service the intents the app starts it with, until the condition holds. */
    void waitFor(BooleanSupplier condition, long timeoutMillis) {
        Host.waitFor(() -> {
            serve();
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** The system's part for the player service: each started-service intent reaches onStartCommand. */
    void serve() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(UsenMusicPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
