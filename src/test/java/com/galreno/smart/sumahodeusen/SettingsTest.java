/*
 * Robolectric tests that drive the settings tab, the off-timer panel, the play-time notice and the
 * pickup tab through the real MainActivity. Each test signs in through Host, then clicks views,
 * fires alarms from the shadow AlarmManager and calls WebViewClient callbacks by hand. The static
 * helpers find an alarm by its PendingIntent request code, send a tap as a down/up touch pair, and
 * open the settings tab. They also read the next started ACTION_VIEW intent and build the request
 * and error objects the error callbacks need. Alarms are looked up only after playback has
 * started, because the app schedules them when play begins.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.OffTimerView;
import com.galreno.smart.sumahodeusen.view.SettingsWebView;

import app.core.AppContext;
import app.ui.PlaybackManager;
import app.ui.SettingsFragment;
import app.ui.WebPageFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Conditions that depend on playback, such as core.online, are awaited through this object's
     * waitFor. Conditions on views and preferences use Host.waitFor.
     */
    final Host.PlayerService player = new Host.PlayerService();

    /** The restrict alarm set under the request code, as the alarm manager holds it. */
    static ScheduledAlarm alarm(int requestCode) {
        // The shadow of the application's AlarmManager lists every alarm the app has scheduled,
        // whichever component set it.
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Request codes tell the alarms apart: 100 is fired for the play-time notice and 101
            // for the stop. The first match in the shadow's list is returned.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        // Null when no alarm with that code is pending. Callers read triggerAtTime straight away,
        // so an absent alarm ends the test with a NullPointerException.
        return null;
    }

    static void fire(ScheduledAlarm alarm) {
        // Sends the alarm's PendingIntent through the shadow, so the test does not have to move
        // the clock to the trigger time.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).fireAlarm(alarm);
    }

    /** A finger put on the view and lifted. */
    static void tap(View view) {
        // Both events use down time and event time 0, point (1, 1) and no meta state.
        // dispatchTouchEvent runs touch listeners and onTouchEvent, which performClick bypasses.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static SettingsFragment openSettings(MainActivity main) {
        // btm3 switches to fragment index 3; the cast below fails if that index holds something
        // other than SettingsFragment.
        main.findViewById(R.id.btm3).performClick();
        // Gives the tab switch 500 ms through Host.follow before the fragment's visibility is
        // checked.
        Host.follow(main, 500);
        SettingsFragment settings = (SettingsFragment) main.getFragment(3);
        assertTrue(settings.isVisible());
        return settings;
    }

    /** The page a row opens outside the app. */
    static String opened(SettingsFragment settings, int row) {
        settings.rootView.findViewById(row).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call to
        // opened uses up exactly one start. A row that starts nothing yields null and fails at
        // getAction.
        Intent intent = shadowOf(settings.getActivity().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The toolbar's navigation button, as a tap reaches it. */
    static View navigation(Toolbar toolbar) {
        // Toolbar adds its navigation icon as an ImageButton child; the loop returns the first
        // such child it finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** The WebView's request for an image on a page. */
    static WebResourceRequest image(String url) {
        // Only the URL and isForMainFrame returning false matter here. They mark the request as a
        // subresource rather than the page itself; the other methods return fixed values.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static WebResourceError hostNotFound() {
        // The host lookup failure code, for the onReceivedError overload that takes a request and
        // an error object.
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        // The settings show the demo account's login id in info_date and the app's version name in
        // app_version.
        MainActivity main = Host.signIn("demo", "demo1234");
        SettingsFragment settings = openSettings(main);
        assertEquals("demo", ((TextView) settings.rootView.findViewById(R.id.info_date)).getText().toString());
        assertEquals("1.0", ((TextView) settings.rootView.findViewById(R.id.app_version)).getText().toString());
        // Prefixes are checked where the row's URL carries more after its fixed part. The privacy
        // row's URL is compared whole.
        assertTrue(opened(settings, R.id.faq_layout).startsWith("http://info.example/faq/"));
        assertTrue(opened(settings, R.id.guide_layout).startsWith("http://info.example/manual/"));
        assertTrue(opened(settings, R.id.title_layout).startsWith("https://mypage.example/logins/ap/"));
        assertEquals("https://corp.example/legal/privacy", opened(settings, R.id.purchase_lump));
        assertTrue(opened(settings, R.id.contract_manage_layout).startsWith("http://info.example/contract/"));

        // The copyright page opens in the overlay; a failed load offers retry, which loads it again.
        settings.rootView.findViewById(R.id.capability_settings_layout).performClick();
        // settingsWebView is read right after the click, so the click handler must create the
        // overlay synchronously.
        SettingsWebView overlay = settings.settingsWebView;
        // The settings root is hidden while the overlay is up and made visible again when it
        // closes.
        assertEquals(View.INVISIBLE, settings.rootView.getVisibility());
        assertEquals("https://appweb.example/u/copy/android/", shadowOf(overlay.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(overlay.webView).getWebViewClient();
        // An image of the page that fails to load leaves the page shown.
        client.onReceivedError(overlay.webView, image("https://appweb.example/u/copy/android/logo.png"), hostNotFound());
        client.onPageFinished(overlay.webView, "https://appweb.example/u/copy/android/");
        assertEquals(View.VISIBLE, overlay.webView.getVisibility());
        String failed = "https://appweb.example/u/copy/android/licenses/";
        // The four-argument overload reports a failure of the page itself. Followed by
        // onPageFinished, it hides the WebView and adds the retry button.
        client.onReceivedError(overlay.webView, WebViewClient.ERROR_HOST_LOOKUP, "not found", failed);
        client.onPageFinished(overlay.webView, failed);
        assertEquals(View.INVISIBLE, overlay.webView.getVisibility());
        overlay.findViewById(R.id.retry_button).performClick();
        // Retry removes its own button from the overlay and reloads the URL that failed, not the
        // page first opened.
        assertNull(overlay.findViewById(R.id.retry_button));
        assertEquals(View.VISIBLE, overlay.webView.getVisibility());
        assertEquals(failed, shadowOf(overlay.webView).getLastLoadedUrl());
        // Its close button takes the overlay away and shows the settings again.
        navigation(overlay.toolbar).performClick();
        // Closing clears the fragment's reference and detaches the overlay view from its parent.
        assertNull(settings.settingsWebView);
        assertNull(overlay.getParent());
        assertEquals(View.VISIBLE, settings.rootView.getVisibility());

        // The report row signs in again with the session and shows the account the server holds:
        // a store row enabled from an older answer goes off.
        UsenApplication.core.localStorage.saveStorePaymentDisp("1");
        settings.refresh();
        View store = settings.rootView.findViewById(R.id.store_layout);
        assertTrue(store.hasOnClickListeners());
        settings.rootView.findViewById(R.id.report_layout).performClick();
        // The new sign-in goes to the server, so the test polls up to 5 seconds for the listener
        // to go instead of checking right after the click.
        Host.waitFor(() -> !store.hasOnClickListeners(), 5000);
        assertEquals("demo", ((TextView) settings.rootView.findViewById(R.id.info_date)).getText().toString());
    }

    /** The account with the store gets an enabled Store row, which opens its store page. */
    @Test
    public void storeRowOpensTheAccountsStorePage() {
        SettingsFragment settings = openSettings(Host.signIn("store", "pass2468"));
        // Another account, whose server answer enables the store row. The row's page carries that
        // account's number.
        assertEquals("http://info.example/extredirect/?registmail=4201", opened(settings, R.id.store_layout));
    }

    @Test
    public void offTimerStopsPlayback() {
        MainActivity main = Host.signIn("demo", "demo1234");
        SettingsFragment settings = openSettings(main);
        // The timer row opens OffTimerView as a panel held in settings.timerView; "never" is
        // checked on a fresh install.
        settings.rootView.findViewById(R.id.session_timer_layout).performClick();
        OffTimerView timer = settings.timerView;
        assertEquals(R.id.offtimer_never, timer.durationGroup.getCheckedRadioButtonId());
        timer.findViewById(R.id.offtimer_half_hour).performClick();
        // The choice is written to preferences at once, in milliseconds: 30 × 60 000 = 1 800 000.
        assertEquals(1800000L, AppContext.getPreferences().getLong("off_timer", 0));
        // The repeat toggle, checked by default, is turned off with a touch pair and saved as
        // false under repeat_timer.
        tap(timer.repeatToggle);
        assertFalse(AppContext.getPreferences().getBoolean("repeat_timer", true));
        // Closing the panel clears timerView and updates the row's label.
        navigation(timer.toolbar).performClick();
        assertNull(settings.timerView);
        assertEquals(main.getString(R.string.settings_timer_30min), settings.timerText.getText().toString());

        // start is taken before play so the stop alarm's trigger time can be bounded on both
        // sides. It must fall between start + 30 min and now + 30 min, whenever during the wait
        // the alarm was set.
        long start = SystemClock.elapsedRealtime();
        main.playToggle.performClick();
        player.waitFor(() -> UsenApplication.core.online, 10000);
        ScheduledAlarm stop = alarm(101);
        // triggerAtTime is compared with elapsedRealtime, so the stop alarm is expected on the
        // elapsed-time clock.
        assertTrue(stop.triggerAtTime >= start + 1800000L && stop.triggerAtTime <= SystemClock.elapsedRealtime() + 1800000L);
        fire(stop);
        player.waitFor(() -> !UsenApplication.core.online, 5000);
        // Without repeat the timer goes back to three hours.
        assertEquals(10800000L, PlaybackManager.sessionTimeoutMillis);
        assertEquals(10800000L, AppContext.getPreferences().getLong("off_timer", 0));
    }

    @Test
    public void playTimeNoticeShownAndCleared() {
        MainActivity main = Host.signIn("demo", "demo1234");
        String limit = "連続再生時間の上限に達したため再生を停止しました";
        // With the app away the three-hour notice comes as a notification, along with the stop.
        main.playToggle.performClick();
        player.waitFor(() -> UsenApplication.core.online, 10000);
        // With the default timer both alarms share one trigger time: the notice and the stop fall
        // due together at three hours.
        assertEquals(alarm(101).triggerAtTime, alarm(100).triggerAtTime);
        // Pausing and stopping the activity puts the app in the background before the alarms fire,
        // which leads the notice to the notification path.
        Host.screen.pause().stop();
        fire(alarm(100));
        fire(alarm(101));
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // Notification id 2 carries the notice. The wait also requires playback to be off, since
        // the stop alarm was fired too.
        player.waitFor(() -> shadowOf(notifications).getNotification(2) != null && !UsenApplication.core.online, 5000);
        assertEquals(limit, shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
        // It goes when the app comes back.
        Host.screen.restart().resume();
        assertNull(shadowOf(notifications).getNotification(2));

        // On screen it comes as a dialog.
        main.playToggle.performClick();
        player.waitFor(() -> UsenApplication.core.online, 10000);
        // Only the notice alarm is fired this time, with the activity in the foreground. The
        // message arrives as a dialog fragment tagged "2", with its text in the arguments.
        fire(alarm(100));
        player.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null, 5000);
        assertEquals(limit, main.getSupportFragmentManager().findFragmentByTag("2").getArguments().getString("extra_dialog_message"));
    }

    @Test
    public void offTimerChoicesAndLabels() {
        MainActivity main = Host.signIn("demo", "demo1234");
        SettingsFragment settings = openSettings(main);
        // The three arrays line up by index. The last radio, "never", has no label, so labels is
        // one shorter and the expected text for it is empty.
        int[] radios = {R.id.offtimer_quarter_hour, R.id.offtimer_half_hour, R.id.offtimer_three_quarters_of_an_hour,
                R.id.offtimer_one_hour, R.id.offtimer_one_and_half_hour, R.id.offtimer_two_hour,
                R.id.offtimer_two_and_a_half_hour, R.id.offtimer_never};
        // "Never" maps to 180 minutes, the same value the stop falls back to without repeat.
        int[] minutes = {15, 30, 45, 60, 90, 120, 150, 180};
        int[] labels = {R.string.settings_timer_15min, R.string.settings_timer_30min, R.string.settings_timer_45min,
                R.string.settings_timer_1hr, R.string.settings_timer_1hr30min, R.string.settings_timer_2hr,
                R.string.settings_timer_2hr30min};
        for (int i = 0; i < radios.length; i++) {
            settings.rootView.findViewById(R.id.session_timer_layout).performClick();
            settings.timerView.findViewById(radios[i]).performClick();
            navigation(settings.timerView.toolbar).performClick();
            // Each choice sets the live timeout and the stored off_timer to minutes × 60 000; for
            // example 90 gives 5 400 000.
            assertEquals(minutes[i] * 60000L, PlaybackManager.sessionTimeoutMillis);
            assertEquals(minutes[i] * 60000L, AppContext.getPreferences().getLong("off_timer", 0));
            assertEquals(i < labels.length ? main.getString(labels[i]) : "", settings.timerText.getText().toString());
            // Opened again, the panel shows the choice.
            settings.rootView.findViewById(R.id.session_timer_layout).performClick();
            // The panel opened again must check the radio matching the value just stored.
            assertEquals(radios[i], settings.timerView.durationGroup.getCheckedRadioButtonId());
            navigation(settings.timerView.toolbar).performClick();
        }
    }

    @Test
    public void offTimerWithRepeatKeepsItsTime() {
        MainActivity main = Host.signIn("demo", "demo1234");
        SettingsFragment settings = openSettings(main);
        settings.rootView.findViewById(R.id.session_timer_layout).performClick();
        // Repeat is on in a fresh run, so the stop below is tested with repeat kept on.
        assertTrue(settings.timerView.repeatToggle.isChecked());
        settings.timerView.findViewById(R.id.offtimer_quarter_hour).performClick();
        navigation(settings.timerView.toolbar).performClick();
        main.playToggle.performClick();
        player.waitFor(() -> UsenApplication.core.online, 10000);
        // With repeat on, firing the stop keeps the 15 min choice (900 000 ms) instead of falling
        // back to 180 min.
        fire(alarm(101));
        player.waitFor(() -> !UsenApplication.core.online, 5000);
        assertEquals(900000L, PlaybackManager.sessionTimeoutMillis);
        assertEquals(900000L, AppContext.getPreferences().getLong("off_timer", 0));
        // The next play is stopped after the same time.
        long start = SystemClock.elapsedRealtime();
        main.playToggle.performClick();
        player.waitFor(() -> UsenApplication.core.online, 10000);
        // The new stop alarm is due 15 min after play began, bounded on both sides as in
        // offTimerStopsPlayback.
        assertTrue(alarm(101).triggerAtTime >= start + 900000L && alarm(101).triggerAtTime <= SystemClock.elapsedRealtime() + 900000L);
    }

    static int topBar(MainActivity main) {
        // The top bar's look is identified by the drawable resource the btm1 background was
        // created from.
        return shadowOf(main.findViewById(R.id.btm1).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pickupPagesAndUpdateCheck() {
        MainActivity main = Host.signIn("demo", "demo1234");
        WebPageFragment pickup = (WebPageFragment) main.getFragment(0);
        String session = UsenApplication.core.localStorage.getSessionId();
        // Page URLs carry the session id saved at sign-in as s_id, with the app version in the
        // path.
        assertEquals("https://appweb.streaming.example/u/top/1.0/?s_id=" + session, shadowOf(pickup.mainWebView).getLastLoadedUrl());
        // The first check finds news: the banner shows on the top page and the info page is loaded.
        Host.waitFor(() -> pickup.bannerImage.getVisibility() == View.VISIBLE, 5000);
        assertEquals("https://appweb.streaming.example/u/info/1.0/?s_id=" + session, shadowOf(pickup.altWebView).getLastLoadedUrl());
        // While the top tab is shown, the bar keeps its plain image even when there is news.
        assertEquals(R.drawable.top_bar_smart_img, topBar(main));
        // Seen from another tab, news marks the top bar.
        main.findViewById(R.id.btm3).performClick();
        // A full pause, stop, restart and resume cycle runs the check again while another tab is
        // shown. News then switches the bar to its marked image.
        Host.screen.pause().stop().restart().resume();
        Host.waitFor(() -> topBar(main) == R.drawable.top_bar_usen_img, 5000);

        // The info page takes the banner and the mark away and keeps the date it has seen.
        main.findViewById(R.id.btm1).performClick();
        pickup.rootView.findViewById(R.id.info_radio).performClick();
        assertEquals(View.VISIBLE, pickup.altWebView.getVisibility());
        assertEquals(View.GONE, pickup.bannerImage.getVisibility());
        assertEquals(R.drawable.top_bar_smart_img, topBar(main));
        // The seen date is saved to the pickup_info file asynchronously, so it is polled for up to
        // 5 seconds.
        Host.waitFor(() -> "20261210120000".equals(main.getSharedPreferences("pickup_info", 0).getString("last_date", null)), 5000);

        // A page that fails shows the error overlay; reload takes it away and loads the page again.
        WebViewClient client = shadowOf(pickup.altWebView).getWebViewClient();
        // A connection failure for the info URL, followed by onPageFinished, puts up overlayView.
        client.onReceivedError(pickup.altWebView, WebViewClient.ERROR_CONNECT, "refused", pickup.buildInfoUrl());
        client.onPageFinished(pickup.altWebView, pickup.buildInfoUrl());
        assertNotNull(pickup.overlayView);
        pickup.rootView.findViewById(R.id.reload_button).performClick();
        assertNull(pickup.overlayView);
        assertEquals(View.VISIBLE, pickup.altWebView.getVisibility());

        // The next check sends that date and finds nothing new.
        pickup.rootView.findViewById(R.id.radio2).performClick();
        main.findViewById(R.id.btm3).performClick();
        Host.screen.pause().stop().restart().resume();
        Host.follow(main, 2000);
        assertEquals(View.GONE, pickup.bannerImage.getVisibility());
        assertEquals(R.drawable.top_bar_smart_img, topBar(main));
    }
}
