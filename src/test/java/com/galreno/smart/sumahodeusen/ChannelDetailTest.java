/*
 * Checks the player's channel detail page and the links it and the app's other web views handle.
 * It covers detail URLs carrying the app version, the play and stop buttons, retry after a load
 * error, play and detail links, mail and outside links, deep links at start and while running, and
 * sharing or buying the playing track. Tests open the player with openPlayer, flip to the detail
 * with openDetail, and then call the WebViewClient directly. They read the outcome from
 * Robolectric's record of started activities and services. playRequest drains started services
 * until it finds a play command, so each call consumes what it reads.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import app.channel.QueueTrack;

import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.PlayView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailTest {
    /**
     * The channel code 00005 sits in parentheses, and cref top is what the resulting play request
     * must carry.
     */
    private static final String LINK = "com.galreno.smart.sumahodeusen://start_play?ch=(00005)&s=2&cref=top";

    /** The player screen, opened from the main screen's bottom bar. */
    private static PlayerActivity openPlayer() {
        Activity main = Host.signIn("demo", "demo1234");
        // layout_thumbnail on the main screen leads to the player, and Host.reach goes on to the
        // PlayerActivity it starts.
        main.findViewById(R.id.layout_thumbnail).performClick();
        Activity player = Host.reach(main, PlayerActivity.class);
        assertEquals(PlayerActivity.class, player.getClass());
        return (PlayerActivity) player;
    }

    private static View buttonWithText(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by the displayed text of a string resource and takes the first; no match
        // makes get(0) throw.
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The detail page of the player's channel, opened with its button. */
    private static WebView openDetail(PlayerActivity player) {
        buttonWithText(player.viewFlipper, R.string.channel_info).performClick();
        // Child 1 of the flipper is the detail page; child 0 is the PlayView holding the player
        // page.
        assertEquals(1, player.viewFlipper.getDisplayedChild());
        return player.findViewById(R.id.detail_web_view);
    }

    /** The play request the app sends to its player service, or null. */
    private static Intent playRequest(Application app) {
        // Each getNextStartedService call consumes one intent, so services passed over are gone
        // for later calls; the loop ends at null once none remain.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if ("play".equals(service.getStringExtra("playercommand"))) {
                return service;
            }
        }
        return null;
    }

    private final Host.PlayerService service = new Host.PlayerService();

    @Test
    public void channelDetailShowsTheChannelsButtons() {
        PlayerActivity player = openPlayer();
        WebView web = openDetail(player);
        String code = player.channelId;
        // The detail URL ends in the channel code and the app's version name, each followed by a
        // slash.
        assertEquals("https://appweb.streaming.example/u/ch/" + code + "/" + UsenApplication.getVersionName(player) + "/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, player.findViewById(R.id.channel_detail_play_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.detail_stop_button).getVisibility());
        // The favorite box is checked exactly when core.containsChannel holds the code.
        assertEquals(UsenApplication.core.containsChannel(code), ((CheckBox) player.findViewById(R.id.detail_favorite_check)).isChecked());
    }

    @Test
    public void detailOfThePlayingChannelShowsStop() {
        PlayerActivity player = openPlayer();
        WebView web = openDetail(player);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String playing = player.channelId;
        // Picks a channel other than the playing one, so its detail shows play.
        String other = "00001".equals(playing) ? "00002" : "00001";
        client.shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://channel_detail?ch=" + other);
        // The play link targets the channel already playing; the other channel's detail still
        // shows play afterwards, because only the playing channel's own detail shows stop.
        client.shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://start_play?ch=(" + playing + ")");
        service.waitFor(() -> UsenApplication.core.online, 20000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.channel_detail_play_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.detail_stop_button).getVisibility());
        // Opening the playing channel's detail switches to the stop button.
        client.shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://channel_detail?ch=" + playing);
        assertEquals(View.VISIBLE, player.findViewById(R.id.detail_stop_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.channel_detail_play_button).getVisibility());
    }

    @Test
    public void detailPageThatFailsShowsRetry() {
        PlayerActivity player = openPlayer();
        WebView web = openDetail(player);
        String page = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        client.onPageFinished(web, page);
        Button retry = player.findViewById(R.id.retry_button);
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Retry reloads the same URL and removes the retry button from the view tree, so
        // findViewById then returns null.
        retry.performClick();
        assertNull(player.findViewById(R.id.retry_button));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksInTheDetailPage() {
        PlayerActivity player = openPlayer();
        WebView web = openDetail(player);
        WebViewClient client = shadowOf(web).getWebViewClient();
        Application app = player.getApplication();

        // Handled links return true; start_play sends a play intent to the service and makes 00005
        // the current group.
        assertTrue(client.shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://start_play?ch=(00005)"));
        assertNotNull(playRequest(app));
        assertEquals("00005", UsenApplication.core.playlistState.currentGroup.code);

        // A channel_detail link switches the open detail to 00004 and loads its page.
        assertTrue(client.shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://channel_detail?ch=00004"));
        assertEquals("00004", player.channelId);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://appweb.streaming.example/u/ch/00004/"));

        // A mailto link goes to an ACTION_SENDTO activity and a foreign https link to ACTION_VIEW,
        // both outside the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:support@streaming.example"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@streaming.example", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.other.example/news"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.other.example/news", view.getDataString());
    }

    @Test
    public void ownPagesStayInTheWebView() {
        PlayerActivity player = openPlayer();
        WebView web = openDetail(player);
        // The app's own detail pages return false, so the WebView loads them itself and no
        // activity starts.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://appweb.streaming.example/u/ch/00002/1.0/"));
        assertNull(shadowOf(player.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailLinkInThePickupPageOpensThePlayersDetail() {
        Activity main = Host.signIn("demo", "demo1234");
        WebView web = main.findViewById(R.id.news_web_view);
        // On the main screen's news view a detail link starts the player rather than loading in
        // place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://channel_detail?ch=00004"));
        PlayerActivity player = (PlayerActivity) Host.launch(shadowOf(main.getApplication()).getNextStartedActivity());
        player.onWindowFocusChanged(true);
        assertEquals(1, player.viewFlipper.getDisplayedChild());
        WebView detail = player.findViewById(R.id.detail_web_view);
        assertTrue(shadowOf(detail).getLastLoadedUrl().startsWith("https://appweb.streaming.example/u/ch/00004/"));
        // A detail link opens the page without sending a play request.
        assertNull(playRequest(player.getApplication()));
    }

    @Test
    public void playLinkInThePlayerPageIsHandled() {
        PlayerActivity player = openPlayer();
        player.onWindowFocusChanged(true);
        WebView web = ((PlayView) player.viewFlipper.getChildAt(0)).webView;
        // Here the code is bare, without parentheses, and cref rec is passed on in the play
        // intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "com.galreno.smart.sumahodeusen://start_play?ch=00006&s=1&cref=rec"));
        Intent play = playRequest(player.getApplication());
        assertEquals("rec", play.getStringExtra("cref"));
        assertEquals("00006", UsenApplication.core.playlistState.currentGroup.code);
        // A link that no installed app opens is left unopened.
        shadowOf(player.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=other.app"));
    }

    @Test
    public void deepLinkAtStartPlaysAfterSignIn() {
        // The link rides on the intent sign-in starts from, and playback begins once signed in,
        // carrying cref top from the link.
        Activity main = Host.signIn(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), "demo", "demo1234");
        Intent play = playRequest(main.getApplication());
        assertEquals("top", play.getStringExtra("cref"));
        assertEquals("00005", UsenApplication.core.playlistState.currentGroup.code);
    }

    /** What the splash screen hands the running main screen for a link from outside. */
    private static Intent fromOutside(String link) {
        // The splash screen is built fresh with the link, and the intent it starts for the main
        // screen is what a running app gets in onNewIntent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return shadowOf(splash.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deepLinkWhileRunningPlays() {
        MainActivity main = Host.signIn("demo", "demo1234");
        Intent next = fromOutside(LINK);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main.onNewIntent(next);
        assertNotNull(playRequest(main.getApplication()));
        assertEquals("00005", UsenApplication.core.playlistState.currentGroup.code);
        // A link without a query names no channel: the default one plays.
        main.onNewIntent(fromOutside("com.galreno.smart.sumahodeusen://start_play"));
        assertEquals(UsenApplication.core.getDefaultChannel(), UsenApplication.core.playlistState.currentGroup);
    }

    @Test
    public void detailDeepLinkWhileRunningOpensTheDetail() {
        MainActivity main = Host.signIn("demo", "demo1234");
        // Unlike start_play, a channel_detail link starts the player on its detail page and sends
        // no play request.
        main.onNewIntent(fromOutside("com.galreno.smart.sumahodeusen://channel_detail?ch=00004"));
        PlayerActivity player = (PlayerActivity) Host.launch(shadowOf(main.getApplication()).getNextStartedActivity());
        player.onWindowFocusChanged(true);
        assertEquals(1, player.viewFlipper.getDisplayedChild());
        assertTrue(shadowOf((WebView) player.findViewById(R.id.detail_web_view)).getLastLoadedUrl().startsWith("https://appweb.streaming.example/u/ch/00004/"));
        assertNull(playRequest(player.getApplication()));
    }

    @Test
    public void shareAndBuyThePlayingTrack() {
        PlayerActivity player = openPlayer();
        openDetail(player);
        player.findViewById(R.id.channel_detail_play_button).performClick();
        // Waits until the service is online and reports a current track, since share and buy both
        // use that track.
        service.waitFor(() -> UsenApplication.core.online && UsenApplication.core.settingsState.currentItem() != null, 20000);
        QueueTrack track = UsenApplication.core.settingsState.currentItem();
        String title = UsenApplication.core.playlistState.currentGroup.title;

        buttonWithText(player.viewFlipper, R.string.share).performClick();
        Intent share = shadowOf(player.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text holds the channel title and the track as title/artist.
        assertTrue(text, text.contains(title) && text.contains(track.title + "/" + track.artist));

        buttonWithText(player.viewFlipper, R.string.buy_song).performClick();
        Intent shop = shadowOf(player.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop URL ends in the track's contentsId.
        assertEquals("http://www.sample.example/ecredirect/?jc=1&song_cd=" + track.contentsId, shop.getDataString());
    }
}
