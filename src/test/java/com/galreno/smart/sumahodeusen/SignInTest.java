/*
 * Robolectric tests of sign-in, log-out, the channel database download and the account state kept
 * across simulated process restarts. Each test starts the server through Host, launches
 * SplashActivity with a MAIN intent as the launcher does, and follows the screens with Host.reach
 * until the expected activity appears. restart runs Application.onCreate again over the
 * preferences and files left in place, acting as the next start of the process. Dialogs are found
 * as DialogFragments tagged with their numeric id. Account state is read back from
 * UsenApplication.core and from named SharedPreferences files.
 */
package com.galreno.smart.sumahodeusen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.app.LogoutActivity;
import com.galreno.smart.sumahodeusen.app.MainActivity;
import com.galreno.smart.sumahodeusen.app.SplashActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** The version of the stand-in server's channel database, as its script names it. */
    static String serverDbVersion() throws Exception {
        // The script is read relative to the working directory, and only the digits after the
        // first "-- version: " marker are kept; (?s) lets the dots span lines. Without a marker
        // the regex does not match and the whole text comes back, so the comparison fails.
        return new String(Files.readAllBytes(Paths.get("stubs/server/channels.sql")), "UTF-8").replaceAll("(?s).*?-- version: (\\d+).*", "$1");
    }

    /** Starts the app from its launcher screen and follows it to the screen of that type. */
    static Activity start(Class<? extends Activity> type) {
        // The server is started before the activity is built, so the splash screen's first
        // requests find it.
        Host.startServer();
        // setup() takes the splash activity through create, start and resume before Host.reach
        // follows it onward.
        return Host.reach(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get(), type);
    }

    /**
     * The next start of the app's process: the Application is created again over what the last
     * run left in its preferences and files, then the launcher screen is started.
     */
    static Activity restart(Class<? extends Activity> type) {
        // onCreate runs again on the same Application object; preferences and files from the last
        // run stay as they were.
        RuntimeEnvironment.getApplication().onCreate();
        return start(type);
    }

    /** Logs out: LogoutActivity opened as the settings tab's logout row opens it, then confirmed. */
    static Activity logOut(Activity main) {
        // Launched with the application context, as the logout row launches it, instead of driving
        // the settings tab.
        Activity logout = Host.launch(new Intent(main.getApplicationContext(), LogoutActivity.class));
        logout.findViewById(R.id.logout_confirm_button).performClick();
        return Host.reach(logout, LoginActivity.class);
    }

    final Host.PlayerService player = new Host.PlayerService();

    /** The message of the app's dialog shown under that id. */
    static String dialogMessage(Activity activity, int id) {
        return String.valueOf(shadowOf(dialog(activity, id)).getMessage());
    }

    /** The app's dialog shown under that id, once it shows. */
    static AlertDialog dialog(Activity activity, int id) {
        // The fragment is added before its dialog exists, so the wait needs both. It gives up
        // after 10 seconds.
        Host.waitFor(() -> dialogFragment(activity, id) != null && dialogFragment(activity, id).getDialog() != null, 10000);
        return (AlertDialog) dialogFragment(activity, id).getDialog();
    }

    static DialogFragment dialogFragment(Activity activity, int id) {
        // Tags are the id as a decimal string, so id -1 is found under "-1".
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartDownloadsTheChannelDatabaseAndTheNextKeepsIt() throws Exception {
        assertEquals(LoginActivity.class, start(LoginActivity.class).getClass());
        // The version stored after the first download must equal the version named in the server's
        // script.
        String version = AppContext.getPreferences().getString("ch_db_version", null);
        assertEquals(serverDbVersion(), version);
        String name = AppContext.getPreferences().getString("database_name", null);
        File database = RuntimeEnvironment.getApplication().getDatabasePath(name);
        assertTrue(database.length() > 0);
        // The file's key is kept so the restart can show the same file is still in use, not one
        // written anew.
        Object written = Files.readAttributes(database.toPath(), BasicFileAttributes.class).fileKey();

        // The server answers 204 for the version held: the same file stays in use.
        assertEquals(LoginActivity.class, restart(LoginActivity.class).getClass());
        assertEquals(name, AppContext.getPreferences().getString("database_name", null));
        assertEquals(written, Files.readAttributes(database.toPath(), BasicFileAttributes.class).fileKey());
        assertEquals(version, AppContext.getPreferences().getString("ch_db_version", null));
        // Channel groups are loaded from the kept database, so the playlist state is filled
        // without a new download.
        assertFalse(UsenApplication.core.playlistState.groups.isEmpty());
    }

    @Test
    public void logInWithIdAndPassword() {
        Activity activity = Host.signIn("demo", "demo1234");
        assertEquals(MainActivity.class, activity.getClass());
        assertEquals("SAMPLE RADIO", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
    }

    /** An app older than the server's newest is refused at sign-in with the update notice, which opens the update page. */
    @Test
    public void anOlderAppIsToldToUpdateAtSignIn() {
        Activity login = start(LoginActivity.class);
        // Lowers the installed version name in the package manager shadow, so the login reports an
        // older app.
        shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).versionName = "0.9";
        Host.logIn(login, "demo", "demo1234");
        assertEquals("A new version of the app is out. Please update it.", dialogMessage(login, 5));
        dialog(login, 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.step lets the click's queued work run before the started intent is read.
        Host.step();
        assertEquals("http://www.music-app.example/app_update/android/", shadowOf(login.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(UsenApplication.core.hasSessionId());
    }

    /** A tap on the contract link opens the contract page once. */
    @Test
    public void contractLinkOpensItsPageOncePerTap() {
        Activity login = start(LoginActivity.class);
        // A touch pair rather than performClick. The second read returning null shows that one tap
        // starts only one activity.
        SettingsTest.tap(login.findViewById(R.id.contract_link));
        assertEquals("http://service.example/contract_i/", shadowOf(login.getApplication()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheAppsMessages() {
        // The empty id is checked first and answered with dialog 12.
        Activity login = Host.logIn(start(LoginActivity.class), "", "demo1234");
        assertEquals("IDを入力してください", dialogMessage(login, 12));
        dialog(login, 12).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first dialog must be gone before the next attempt, or findFragmentByTag would still
        // return it.
        Host.waitFor(() -> dialogFragment(login, 12) == null, 10000);
        Host.logIn(login, "demo", "");
        assertEquals("パスワードを入力してください", dialogMessage(login, 12));
        // follow returning the same activity shows that a refused login stays on this screen.
        assertEquals(login, Host.follow(login, 500));
    }

    @Test
    public void wrongPasswordShowsTheMessageOfTheServersCode() {
        Activity login = Host.logIn(start(LoginActivity.class), "demo", "wrong");
        // The server's error code is shown under the same dialog id, 12, as the empty-field
        // messages.
        assertEquals("The login ID or password is wrong.", dialogMessage(login, 12));
        assertEquals(login, Host.follow(login, 500));
        assertFalse(UsenApplication.core.hasSessionId());
    }

    @Test
    public void rememberAccountKeepsTheLoginIdUntilUnchecked() {
        Activity login = logOut(Host.signIn("demo", "demo1234"));
        assertEquals("demo", ((TextView) login.findViewById(R.id.login_id)).getText().toString());
        CheckBox box = login.findViewById(R.id.settings_remember_lock_password_checkbox);
        assertTrue(box.isChecked());
        // Clicking check_area toggles the box and at once saves account_check as false in
        // account_info_sub.
        login.findViewById(R.id.check_area).performClick();
        assertFalse(box.isChecked());
        assertFalse(prefs("account_info_sub").getBoolean("account_check", true));
        // Unchecked, a later login's id is not filled in either.
        login = logOut(Host.reach(Host.logIn(login, "nocourse", "pass5678"), MainActivity.class));
        assertEquals("", ((TextView) login.findViewById(R.id.login_id)).getText().toString());
        // The id stays empty after a process restart too, so the unchecked state is kept in
        // preferences.
        login = restart(LoginActivity.class);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("", ((TextView) login.findViewById(R.id.login_id)).getText().toString());
    }

    @Test
    public void theNextStartSignsInByItself() {
        Host.signIn("demo", "demo1234");
        // With a session stored, the splash screen leads straight to MainActivity.
        assertEquals(MainActivity.class, restart(MainActivity.class).getClass());
        assertTrue(UsenApplication.core.hasSessionId());
    }

    /** After a log out the account's login id and hash stay: the start button signs in with them. */
    @Test
    public void startAfterLogOutSignsInWithTheStoredHash() {
        Activity login = logOut(Host.signIn("demo", "demo1234"));
        // After logout, register_button signs in with the stored login id and hash. Draft flag "0"
        // marks the account as not a draft.
        login.findViewById(R.id.register_button).performClick();
        assertEquals(MainActivity.class, Host.reach(login, MainActivity.class).getClass());
        assertEquals("demo", UsenApplication.core.getLoginId());
        assertEquals("0", UsenApplication.core.getDraftAccountFlag());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsToTheLoginScreen() {
        Host.signIn("demo", "demo1234");
        // A session id the server does not know replaces the real one, so the next start cannot
        // resume the session.
        UsenApplication.core.localStorage.saveSessionId("0123456789abcdef");
        assertEquals(LoginActivity.class, restart(LoginActivity.class).getClass());
    }

    /**
     * Without an account the app first asks billing for a subscription this Google account bought;
     * the billing stand-in answers unpaid, and the app registers a draft account instead.
     */
    @Test
    public void startWithoutAnAccountGetsADraftAccountWhenBillingAnswersUnpaid() {
        Activity login = start(LoginActivity.class);
        // With no stored account the same button registers one instead; flag "1" marks the draft.
        login.findViewById(R.id.register_button).performClick();
        assertEquals(MainActivity.class, Host.reach(login, MainActivity.class).getClass());
        assertEquals("1", UsenApplication.core.getDraftAccountFlag());
        assertTrue(UsenApplication.core.hasSessionId());
    }

    /**
     * A draft account is offered the subscription (dialog 21, AI0004); its OK starts the purchase,
     * which the billing stand-in answers unpaid: the failed purchase's dialog (-1, AE0006) follows
     * and the draft account stays.
     */
    @Test
    public void buyingFromADraftAccountEndsUnpaid() {
        Activity login = start(LoginActivity.class);
        login.findViewById(R.id.register_button).performClick();
        MainActivity main = (MainActivity) Host.reach(login, MainActivity.class);
        // Shows dialog 21 directly with its message code, instead of waiting for the app to offer
        // it.
        main.showDialog(21, "AI0004");
        assertEquals("仮アカウントでご利用中です", dialogMessage(main, 21));
        // Unbound connections are counted before OK; a larger count afterwards shows a billing
        // connection was opened and closed.
        int billingConnections = shadowOf(main.getApplication()).getUnboundServiceConnections().size();
        dialog(main, 21).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purchase flow connects to billing and ends there.
        Host.waitFor(() -> shadowOf(main.getApplication()).getUnboundServiceConnections().size() > billingConnections, 10000);
        assertEquals(main, Host.follow(main, 500));
        assertEquals(0, UsenApplication.core.sessionHolder.state);
        assertEquals("エラーが発生しました", dialogMessage(main, -1));
        assertEquals("1", UsenApplication.core.getDraftAccountFlag());
        assertTrue(UsenApplication.core.hasSessionId());
    }

    /**
     * Logged out while playing, the account is cleared once the player has stopped; a later stop
     * of the next account's playback leaves that account alone.
     */
    @Test
    public void logOutWhilePlayingClearsTheAccountWhenThePlayerHasStopped() {
        MainActivity main = Host.signIn("demo", "demo1234");
        main.findViewById(R.id.play_toggle).performClick();
        // Playback must be running before logout, so the clearing has to wait for the player to
        // stop.
        player.waitFor(() -> UsenApplication.core.online, 10000);
        Activity logout = Host.launch(new Intent(main.getApplicationContext(), LogoutActivity.class));
        logout.findViewById(R.id.logout_confirm_button).performClick();
        // The session is checked only after playback has gone off, since the account is cleared
        // only then.
        player.waitFor(() -> !UsenApplication.core.online, 10000);
        Activity login = Host.reach(logout, LoginActivity.class);
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(UsenApplication.core.hasSessionId());

        main = (MainActivity) Host.reach(Host.logIn(login, "demo", "demo1234"), MainActivity.class);
        main.findViewById(R.id.play_toggle).performClick();
        player.waitFor(() -> UsenApplication.core.online, 10000);
        // Stopping the second account's playback must not set off a clearing left over from the
        // earlier logout.
        main.findViewById(R.id.play_toggle).performClick();
        player.waitFor(() -> !UsenApplication.core.online, 10000);
        assertTrue(UsenApplication.core.hasSessionId());
    }

    @Test
    public void logOutGoesBackToTheLoginScreenWithTheAccountCleared() {
        Activity login = logOut(Host.signIn("demo", "demo1234"));
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(UsenApplication.core.hasSessionId());
        // Logout also empties the courseid stored in account_info.
        assertEquals("", prefs("account_info").getString("courseid", ""));
    }
}
