/*
 * Robolectric tests of favourites and history. They sign in through Host, then drive the player,
 * the favourites tab and the history tab with clicks, dialog choices and hand-made touch events.
 * They check toasts, the "FavoriteList" and "historyList" preferences, and the favourites the
 * server keeps for the demo account. Changes reach the server asynchronously, so server-side
 * checks poll with Host.waitFor. The server is reused across tests, so an @After step resets
 * demo's favourites. rowTitles and rowDates read only the rows currently laid out in a list.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.bluetooth.ChannelManager;
import app.core.AppContext;
import app.ui.DisplayMode;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Starts the server if it is not running yet and returns the favourites it stores for the demo
     * account as a JSON array string.
     */
    static String favoritesOnServer() {
        return Host.startServer().favoritesOf("demo");
    }

    @After
    public void forgetFavourites() {
        // Runs after every test: because StubServer.start reuses a running server, the demo
        // account's favourites are reset to an empty array so that one test's list never leaks
        // into the next.
        Host.startServer().keepFavorites("demo", "[]");
    }

    @Test
    public void addFromPlayerRemoveOnDetailPage() {
        Activity main = Host.signIn("demo", "demo1234");
        PlayerActivity player = (PlayerActivity) Host.launch(new Intent(main, PlayerActivity.class)
                .putExtra("state", DisplayMode.PLAYER).putExtra("extra_channel_id", "00003"));
        // The channel opened is 00003. The toast and the local preference change at once, while
        // the server copy follows on another thread, hence the wait of up to 5 s.
        player.findViewById(R.id.num_in_omakase).performClick();
        assertEquals(player.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        assertEquals("[\"00003\"]", AppContext.getPreferences().getString("FavoriteList", null));
        Host.waitFor(() -> "[\"00003\"]".equals(favoritesOnServer()), 5000);

        ((ViewGroup) player.findViewById(R.id.player_buttons)).getChildAt(2).performClick();
        // After the third player button is clicked, this checkbox must already be checked for the
        // favourite channel; clicking it removes the channel both locally and on the server.
        CheckBox onDetail = player.findViewById(R.id.detail_favorite_check);
        assertTrue(onDetail.isChecked());
        onDetail.performClick();
        assertEquals(player.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", AppContext.getPreferences().getString("FavoriteList", null));
        Host.waitFor(() -> "[]".equals(favoritesOnServer()), 5000);
    }

    /**
     * Only children currently laid out are read, and children without a title view are skipped, so
     * the result can be shorter than getChildCount().
     */
    static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static void touch(ListView list, int action, int row) {
        // The adapter position is turned into a child index by subtracting the first visible
        // position, so the row must be on screen. For example, row 2 with first visible 0 targets
        // child 2. The event lands at that child's midpoint with downTime 0, and step() lets the
        // list handle it.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getLeft() + view.getWidth() / 2f, (view.getTop() + view.getBottom()) / 2f, 0));
        Host.step();
    }

    @Test
    public void favouritesTabListsReordersAndOpens() {
        // 09999 sits between two known channels. The expected second row is the
        // title_temporarily_not_listening text, which is what the list shows for that id.
        Host.startServer().keepFavorites("demo", "[\"00005\",\"09999\",\"00001\"]");
        Activity main = Host.signIn("demo", "demo1234");
        // btm2 opens the tab holding favorite_contents. Its rows load asynchronously, hence the
        // wait for at least three.
        main.findViewById(R.id.btm2).performClick();
        ListView list = main.findViewById(R.id.favorite_contents);
        Host.waitFor(() -> rowTitles(list).size() >= 3, 5000);
        assertEquals(Arrays.asList("Healing Nature", main.getString(R.string.title_temporarily_not_listening), "Morning Jazz"), rowTitles(list).subList(0, 3));
        // The icon of the first channel must also be saved under its code in the channel icon
        // directory.
        Host.waitFor(() -> new File(ChannelManager.getChannelIconFile(main), "00005").exists(), 5000);

        // A long click on row 0, then the dialog's first item, come before the drag. Dragging from
        // position 0 to 2 turns [00005, 09999, 00001] into [09999, 00001, 00005], checked first in
        // the preference and then on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Host.step();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.step();
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 2);
        touch(list, MotionEvent.ACTION_UP, 2);
        assertEquals("[\"09999\",\"00001\",\"00005\"]", AppContext.getPreferences().getString("FavoriteList", null));
        Host.waitFor(() -> "[\"09999\",\"00001\",\"00005\"]".equals(favoritesOnServer()), 5000);
        // Leaving for the history tab and coming back reloads the favourites, so the new order
        // must come from stored state and not from the views already shown.
        main.findViewById(R.id.tab_history).performClick();
        main.findViewById(R.id.tab_favorite).performClick();
        Host.step();
        Host.waitFor(() -> rowTitles(list).size() >= 3, 5000);
        assertEquals(Arrays.asList(main.getString(R.string.title_temporarily_not_listening), "Morning Jazz", "Healing Nature"), rowTitles(list).subList(0, 3));

        // Row 1 now holds 00001. Robolectric only records the started intent, so its target and
        // channel extra are read back from the application shadow.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00001", next.getStringExtra("extra_channel_id"));
    }

    /**
     * Collects the duration text of each laid-out row where that view is visible. History rows use
     * it for their dates, so after clearing the history an empty list is expected.
     */
    static List<String> rowDates(ListView list) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.duration);
            if (date != null && date.getVisibility() == View.VISIBLE) {
                dates.add(date.getText().toString());
            }
        }
        return dates;
    }

    @Test
    public void historyTabListsOpensAndClears() {
        Activity main = Host.signIn("demo", "demo1234");
        // The history is written straight into preferences after sign-in, newest first, as
        // channel/date objects; the tab lists the rows in that order.
        AppContext.getPreferences().edit().putString("historyList",
                "[{\"channel\":\"00004\",\"date\":\"2026/12/15 10:00\"},{\"channel\":\"00002\",\"date\":\"2026/12/14 09:30\"}]").commit();
        main.findViewById(R.id.btm2).performClick();
        main.findViewById(R.id.tab_history).performClick();
        Host.step();
        ListView list = main.findViewById(R.id.history_contetns);
        assertEquals(Arrays.asList("J-Pop Hits", "Cafe Bossa Nova"), rowTitles(list).subList(0, 2));
        assertEquals(Arrays.asList("2026/12/15 10:00", "2026/12/14 09:30"), rowDates(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00004", next.getStringExtra("extra_channel_id"));

        // clear opens a dialog. Its first item removes the historyList preference entirely, so
        // getString yields null and no dates stay visible.
        main.findViewById(R.id.clear).performClick();
        Host.step();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.step();
        assertNull(AppContext.getPreferences().getString("historyList", null));
        assertEquals(Arrays.asList(), rowDates(list));
    }
}
