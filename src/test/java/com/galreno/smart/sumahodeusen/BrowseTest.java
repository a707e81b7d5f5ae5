/*
 * Drives the channel tab of the signed-in main screen through Robolectric. It covers the top menu
 * and the genre, category, scene and ranking lists, dragging to reorder menus, word search with
 * recent searches and recommendations, the channel database's search rules, and opening channels
 * in the player. Each test signs in through Host and opens the tab with channelTab, then works the
 * views with tap, answer, touch and search. Every one of these helpers ends in settle, so queued
 * work runs before the next assertion. Lists are read back with codes, names and codesOf, and
 * @Config installs the SystemSearchManager shadow for the whole class.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bluetooth.ChannelManager;
import app.channel.Channel;
import app.channel.MenuItem;
import app.channel.MenuStore;
import app.ui.ChannelFragment;
import app.ui.ChannelTabFragment;
import app.ui.HomeFragment;
import app.ui.WebSliderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/**
 * Browsing the channel tab and searching channels, on the stand-in server's channel database.
 * Jazz (genre 01) holds 00001, 00002, 00007; Instrumental (category 01) holds 00001, 00003, 00007.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseTest.SystemSearchManager.class)
public class BrowseTest {

    /**
     * The host's part of SearchManager: as the system does, it reads the searchable meta-data the
     * manifest gives an activity (Robolectric's own answers null). A shared host helper, kept here.
     */
    @Implements(SearchManager.class)
    public static class SystemSearchManager {
        /**
         * Looks up the activity with its meta-data and loads the XML registered under the
         * searchable key. It then hands context, parser and component to SearchableInfo's
         * non-public static getActivityMetaData by reflection. An activity with no such meta-data
         * gets null.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
            if (xml == null) {
                return null;
            }
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ReflectionHelpers.ClassParameter.from(Context.class, context),
                    ReflectionHelpers.ClassParameter.from(XmlPullParser.class, xml),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, component));
        }
    }

    /** Signs in with a course and opens the channel tab. */
    static ChannelTabFragment channelTab(MainActivity activity) {
        // btm4 is the bottom-bar button that leads a user with a course to the channel tab, and
        // getFragment(1) must then hold a ChannelTabFragment or the cast throws. For a user
        // without a course, homePagerWithoutCourse finds a HomeFragment there instead.
        activity.findViewById(R.id.btm4).performClick();
        settle();
        return (ChannelTabFragment) activity.getFragment(1);
    }

    /**
     * Runs Host.step a fixed 25 times rather than until idle, so every helper ends in a bounded
     * wait; work that needs more steps than that is not yet visible to the next assertion.
     */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            Host.step();
        }
    }

    static void tap(AdapterView<?> list, int position) {
        // The view passed is null, so the item listener gets only position and id, with id set
        // equal to position.
        list.performItemClick(null, position, position);
        settle();
    }

    static void answer(Activity activity, String tag, int choice) {
        // The dialog is found by its fragment tag, so it must already be shown and its transaction
        // run, which the settle after the opening click provides; an unknown tag makes dialog null
        // and the next line throws.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // choice indexes the laid-out rows of the dialog's list; getChildAt returns null for a row
        // that is not laid out.
        list.performItemClick(list.getChildAt(choice), choice, choice);
        settle();
    }

    static void touch(View list, int action, int row) {
        View view = ((ListView) list).getChildAt(row);
        // The event lands 10 pixels in from the row's left edge and halfway down it, at time 0, so
        // the row must be laid out on screen.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getLeft() + 10, view.getTop() + view.getHeight() / 2, 0));
        settle();
    }

    /** Touches the search box of a channel list's top screen, which opens the search word screen. */
    static void openSearch(View topView) {
        // A lone ACTION_DOWN at (1,1) inside the box opens the search word screen; no ACTION_UP
        // follows.
        topView.findViewById(R.id.searchBox).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
    }

    static void search(ChannelTabFragment tab, String word) {
        openSearch(tab.topView);
        // The text must be set before IME_ACTION_SEARCH fires, as the keyboard's search key would
        // do.
        tab.searchWordView.searchEditText.setText(word);
        tab.searchWordView.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The codes of the channel rows a list shows, up to the recommendations. */
    static List<String> codes(AdapterView<?> list) {
        List<String> codes = new ArrayList<>();
        // Rows after the recommend header are recommendations, so the loop stops there, and rows
        // whose visible flag is false are skipped. Every item before the header is cast to
        // Channel, so a list holding other items throws here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Channel channel = (Channel) list.getAdapter().getItem(i);
            if (channel.code.equals("CHANNEL_LIST_ITEM_RECOMMEND_HEADER")) {
                break;
            }
            if (channel.visible) {
                codes.add(channel.code);
            }
        }
        return codes;
    }

    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not MenuItem, or whose name is null, are left out, so indexes in the
            // result need not match the positions tap takes.
            if (item instanceof MenuItem && ((MenuItem) item).name != null) {
                names.add(((MenuItem) item).name);
            }
        }
        return names;
    }

    static boolean iconShown(ImageView icon) {
        // An icon counts as shown only when the has-logo tag is TRUE, the drawable is a
        // BitmapDrawable, and its bitmap is not the placeholder object itself. The comparison is
        // by reference.
        return Boolean.TRUE.equals(icon.getTag(R.string.cv_logo_tag_key_has_logo))
                && icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != MenuStore.placeholderIcon;
    }

    static File iconFile(String name) {
        // Each channel's icon file is named by its code, inside the directory ChannelManager
        // gives.
        return new File(ChannelManager.getChannelIconFile(RuntimeEnvironment.getApplication()), name);
    }

    @Test
    public void topMenuAndGenreChannelsWithIcons() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        // The header counts all nine channels in the database.
        assertEquals("チャンネル総数（9）", ((TextView) tab.topView.findViewById(R.id.channelCount)).getText().toString());
        assertEquals(Arrays.asList("Genres", "Categories", "Ranking", "Scenes", "All channels"), names(tab.topView.listView));

        tap(tab.topView.listView, 0);
        assertEquals(Arrays.asList("Jazz", "Classical", "Pops", "Healing"), names(tab.genreView.listView));
        tap(tab.genreView.listView, 0);
        ListView result = tab.searchResultView.listView;
        // Genre row 0 is Jazz, whose three channels appear in code order.
        assertEquals(Arrays.asList("00001", "00002", "00007"), codes(result));

        // The icons are downloaded into files/channelicon and shown once there.
        ImageView icon = (ImageView) result.getChildAt(0).findViewById(R.id.arrow);
        // Download and display finish asynchronously, so this waits on the file and the shown
        // bitmap together, with 5000 as the limit.
        Host.waitFor(() -> iconFile("00001").exists() && iconShown(icon), 5000);
        // Opened again, the list shows the cached icon.
        activity.onBackPressed();
        settle();
        tap(tab.genreView.listView, 0);
        ImageView cached = (ImageView) tab.searchResultView.listView.getChildAt(0).findViewById(R.id.arrow);
        // A different row view proves the icon is set again on a fresh view, not left over from
        // the first list.
        assertNotSame(icon, cached);
        Host.waitFor(() -> iconShown(cached), 5000);
    }

    @Test
    public void categoryChannelsNarrowedByGenreSpinner() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        tap(tab.topView.listView, 1);
        assertEquals(Arrays.asList("Instrumental", "Vocal", "Environmental"), names(tab.genreView.listView));
        tap(tab.genreView.listView, 0);
        assertEquals(Arrays.asList("00001", "00003", "00007"), codes(tab.searchResultView.listView));

        // The spinner lists the genres with the count each holds in this category.
        AdapterView<?> spinner = tab.searchResultView.spinner;
        // Each count is that genre's share of Instrumental. Of 00001, 00003 and 00007, the Jazz
        // set holds 00001 and 00007, which gives 2. The remaining 00003 is the Classical one, and
        // Pops and Healing get 0.
        assertEquals(Arrays.asList("All genres", "Jazz（2）", "Classical（1）", "Pops（0）", "Healing（0）"), names(spinner));
        spinner.setSelection(1);
        settle();
        // Position 1 is Jazz, which keeps only the Instrumental channels also in genre 01: 00001
        // and 00007, the same pair queryChannelsByGenreAndCategory returns below.
        assertEquals(Arrays.asList("00001", "00007"), codes(tab.searchResultView.listView));
    }

    @Test
    public void scenesSubScenesAndRanking() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        tap(tab.topView.listView, 3);
        // A heading, then the purpose scenes, the place and the mood ones: "Work" comes first.
        tap(tab.sceneCategoryView.listView, 1);
        assertEquals(Arrays.asList("Work", "Drive"), names(tab.sceneView.listView));
        // Position 1 opens Work, whose name then heads the result, so position 0 of this list
        // holds a row that names() drops.
        tap(tab.sceneView.listView, 1);
        assertEquals(Arrays.asList("00001", "00003"), codes(tab.searchResultView.listView));
        assertEquals("Work", tab.titleView.getText().toString());

        // Three backs leave the result, scene and scene category screens, returning to the top
        // menu.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        settle();
        tap(tab.topView.listView, 2);
        ListView ranking = tab.searchResultView.listView;
        // The ranking is not in code order: 00004 leads, then 00001 and 00005.
        assertEquals(Arrays.asList("00004", "00001", "00005"), codes(ranking));
        assertEquals(View.VISIBLE, ranking.getChildAt(0).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void homePagerWithoutCourse() {
        // A user without a course lands on the home screen with btm4 already checked, and fragment
        // 1 is a HomeFragment rather than the channel tab.
        MainActivity activity = Host.signIn("nocourse", "pass5678");
        HomeFragment home = (HomeFragment) activity.getFragment(1);
        assertEquals(R.id.btm4, activity.tabGroup.getCheckedRadioButtonId());
        // The slider page comes first, with its list of the stored channels (none yet).
        assertTrue(home.currentFragment() instanceof WebSliderFragment);
        assertTrue(home.currentFragment().getView().isShown());

        // tab_channel_list moves the home pager to its channel list page, a ChannelFragment.
        activity.findViewById(R.id.tab_channel_list).performClick();
        settle();
        ChannelFragment page = (ChannelFragment) home.currentFragment();
        assertTrue(page.getView().isShown());
        tap(page.topView.listView, 0);
        // The page's title goes to the home toolbar.
        assertEquals(activity.getString(R.string.channel_list_title_genre), home.titleView.getText().toString());
        assertEquals(Arrays.asList("Jazz", "Classical", "Pops", "Healing"), names(page.genreView.listView));

        // On the search word screen the home toolbar's button offers to clear the recent searches.
        activity.onBackPressed();
        openSearch(page.topView);
        assertEquals(View.VISIBLE, home.helpView.getVisibility());
        home.helpView.performClick();
        settle();
        // Choice 0 of the clear menu empties the recent searches.
        answer(activity, "DIALOG_FRAGMENT_TAG_SEARCH_HISTORY_CLEAR_MENU", 0);
        assertEquals(0, page.searchWordView.suggestions.size());
    }

    @Test
    public void menuOrderDraggedAndKept() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        ListView list = tab.topView.listView;
        // The long-press listener is called directly on row 0, Genres. Choice 0 of the menu it
        // opens turns on sort mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        answer(activity, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU", 0);
        assertTrue(tab.sortMode);
        // A down on row 0, moves over rows 1 and 2, and an up on row 2 drag Genres to third place
        // and end sort mode, with each touch settled before the next.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 1);
        touch(list, MotionEvent.ACTION_MOVE, 2);
        touch(list, MotionEvent.ACTION_UP, 2);
        assertFalse(tab.sortMode);
        // Genres moved from index 0 to 2, and the two rows between shifted up by one.
        List<String> order = Arrays.asList("Categories", "Ranking", "Genres", "Scenes", "All channels");
        assertEquals(order, names(list));

        // The next start reads the menu from menu_a.json, as UsenApplication does.
        MenuStore store = new MenuStore();
        store.context = activity.getApplicationContext();
        List<MenuItem> read = store.loadMenuFile(R.raw.menu_a, "A");
        List<String> readNames = new ArrayList<>();
        for (MenuItem item : read) {
            readNames.add(item.name);
        }
        assertEquals(order, readNames);
    }

    @Test
    public void dragNeverMovesPastTheFooter() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        tap(tab.topView.listView, 0);
        ListView list = tab.genreView.listView;
        // The dialog result is delivered directly, without showing the dialog.
        tab.onDialogResult(13, 0);
        // The footer is the adapter's last row; names() lists only the four genres, so the footer
        // is not a named MenuItem.
        int footer = list.getAdapter().getCount() - 1;
        app.channel.ui.ChannelDragHandler drag = (app.channel.ui.ChannelDragHandler) tab.genreView.listView.dragListener;
        // The drag starts from row 3, Healing.
        drag.onDragStart(3);
        // The footer row stays last: a move onto it is refused.
        assertEquals(3, drag.onDragMove(3, footer));
        assertEquals(0, drag.onDragMove(3, 0));
        // Dropping at 0 puts Healing first and shifts the others down by one. The new order also
        // reaches the app's list B and is written to menu_b.json.
        drag.onDrop(3, 0);
        assertEquals(Arrays.asList("Healing", "Jazz", "Classical", "Pops"), names(list));
        assertEquals("Healing", ((MenuItem) UsenApplication.core.getChannelList("B").get(0)).name);
        assertTrue(new File(activity.getFilesDir(), "menu_b.json").exists());
    }

    @Test
    public void searchByWordWithRecentSearchesAndRecommendations() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        // The hiragana word finds the two Jazz channels it matches, 00001 and 00007, as the
        // database test below also shows.
        search(tab, "じゃず");
        ListView result = tab.searchResultView.listView;
        assertEquals("じゃず（2）", tab.searchResultView.titleView.getText().toString());
        assertEquals(Arrays.asList("00001", "00007"), codes(result));
        // Recommended channels from getRecommend.php follow the results.
        Host.waitFor(() -> result.getAdapter().getCount() > 3, 5000);
        // Index 2 is the header right after the two hits; row 3, the first recommendation, has its
        // checked flag set.
        assertEquals("CHANNEL_LIST_ITEM_RECOMMEND_HEADER", ((Channel) result.getAdapter().getItem(2)).code);
        assertTrue(((Channel) result.getAdapter().getItem(3)).checked);

        // The word is kept among the recent searches, until they are cleared.
        activity.onBackPressed();
        settle();
        openSearch(tab.topView);
        assertEquals(Arrays.asList("じゃず"), tab.searchWordView.suggestions);
        // On the channel tab the clear menu opens from the tab's own headerButton; on the home
        // page it is home.helpView.
        tab.headerButton.performClick();
        settle();
        answer(activity, "DIALOG_FRAGMENT_TAG_SEARCH_HISTORY_CLEAR_MENU", 0);
        assertEquals(0, tab.searchWordView.suggestions.size());
    }

    @Test
    public void searchWithoutHitShowsEmptyState() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        // A word of blanks only is no search.
        search(tab, " 　");
        assertEquals(View.VISIBLE, tab.searchWordView.getVisibility());
        // The full-width word matches no channel, so the title counts 0. The first child is a
        // TextView with the no-channels text, and codes() finds no channel row.
        tab.searchWordView.searchEditText.setText("ｚｚｚ");
        tab.searchWordView.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("ｚｚｚ（0）", tab.searchResultView.titleView.getText().toString());
        View row = tab.searchResultView.listView.getChildAt(0);
        assertEquals(activity.getString(R.string.no_channels), ((TextView) row).getText().toString());
        assertEquals(0, codes(tab.searchResultView.listView).size());
    }

    @Test
    public void searchRulesOfTheChannelDatabase() {
        // This test does not sign in. It starts the server and follows the splash screen, with
        // 3000 as the limit, then reaches the channel database through the local storage owner.
        Host.startServer();
        Host.follow(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), 3000);
        ChannelManager db = (ChannelManager) UsenApplication.core.localStorage.owner;
        // Hiragana reads as katakana, full-width letters as half-width; every word must match.
        assertEquals(Arrays.asList("00001", "00007"), codesOf(db.searchChannels("じゃず", false)));
        // The full-width letters become jazz and the full-width space splits two words; only 00001
        // matches both.
        assertEquals(Arrays.asList("00001"), codesOf(db.searchChannels("ｊａｚｚ　morning", false)));
        // Free channels only.
        assertEquals(Arrays.asList("00001"), codesOf(db.searchChannels("ジャズ", true)));
        // An empty word finds nothing rather than everything.
        assertEquals(0, db.searchChannels("", false).size());
        MenuItem genre = new MenuItem();
        genre.groupCode = "01";
        MenuItem category = new MenuItem();
        category.groupCode = "01";
        // Genre 01 and category 01 intersect: Jazz {00001, 00002, 00007} and Instrumental {00001,
        // 00003, 00007} share 00001 and 00007.
        assertEquals(Arrays.asList("00001", "00007"), codesOf(db.queryChannelsByGenreAndCategory(genre, category)));
        // Category 00 applies no category filter, giving all of Jazz.
        category.groupCode = "00";
        assertEquals(Arrays.asList("00001", "00002", "00007"), codesOf(db.queryChannelsByGenreAndCategory(genre, category)));
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own PlayerService; it is
     * used to wait on playback.
     */
    final Host.PlayerService service = new Host.PlayerService();

    /**
     * Unlike codes, this takes every item in order, with no header stop and no visibility filter.
     */
    static List<String> codesOf(List<?> channels) {
        List<String> codes = new ArrayList<>();
        for (Object channel : channels) {
            codes.add(((Channel) channel).code);
        }
        return codes;
    }

    @Test
    public void channelOpensInPlayerAndDetailPage() {
        MainActivity activity = Host.signIn("demo", "demo1234");
        ChannelTabFragment tab = channelTab(activity);
        tap(tab.topView.listView, 2);
        ListView ranking = tab.searchResultView.listView;
        // The action button of row 1, channel 00001, opens that channel's detail in the player,
        // with state DETAIL, rather than playing it.
        ranking.getChildAt(1).findViewById(R.id.action_button).performClick();
        Activity detail = Host.follow(activity, 2000);
        assertEquals(PlayerActivity.class, detail.getClass());
        assertEquals("00001", detail.getIntent().getStringExtra("extra_channel_id"));
        assertEquals("DETAIL", String.valueOf(detail.getIntent().getSerializableExtra("state")));
        detail.finish();
        // Drains the remaining started-activity intents so the next getNextStartedActivity sees
        // only what the next tap starts.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
        }

        // Tapping the row itself opens the player for 00004 with play set to true.
        tap(ranking, 0);
        Activity player = Host.follow(activity, 2000);
        assertEquals(PlayerActivity.class, player.getClass());
        assertEquals("00004", player.getIntent().getStringExtra("extra_channel_id"));
        assertTrue(player.getIntent().getBooleanExtra("play", false));
        // Waits for the player service to bring the app online before leaving the player.
        service.waitFor(() -> UsenApplication.core.online, 10000);
        player.finish();

        // The channel playing opens again without being restarted.
        tap(ranking, 0);
        // Because 00004 is already playing, the intent carries play false; the default passed to
        // the check is true, so a missing extra would fail it.
        Intent again = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("00004", again.getStringExtra("extra_channel_id"));
        assertFalse(again.getBooleanExtra("play", true));
    }
}
